/*
 * Opens the personal center on main tab 3 of a launched entry screen and checks where each control
 * leads: the register link, five order buttons and nine tool-grid cells. It also checks the
 * sign-in and sign-out flow and what they change in labels, toasts and saved settings. setUp gives
 * each test a fresh server and a launched screen; tearDown destroys the screen, then stops the
 * server. ServerConfigTest reuses the static helpers personalCenter, cell and click. click clears
 * earlier activity starts first, so it returns only the start its own click caused.
 */
package com.prinobex.jiukj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;

import com.prinobex.jiukj.AppHost;
import com.prinobex.jiukj.R;
import com.prinobex.jiukj.prefs.AppSettings;
import com.prinobex.jiukj.thirds.dialog.TradeHelper;
import com.prinobex.jiukj.utils.TaokeUrls;
import com.prinobex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Job 10, the personal center tab: sign-in, register link, order buttons and the tool grid. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

    private StubServer server;
    private ActivityController<AtEntry> entry;

    @Before
    public void setUp() throws Exception {
        // The server runs before launch so that the entry screen's first requests reach it.
        server = AppHost.startServer();
        AppHost.grantPermissions();
        entry = AppHost.launch();
    }

    @After
    public void tearDown() {
        entry.destroy();
        server.stop();
    }

    /** Shows tab 3 from its bottom radio and returns the personal center's view. */
    static View personalCenter(AtEntry activity) {
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // so the tab 3 fragment is found by that tag after the click.
        activity.findViewById(R.id.entry_bottom_radio_pc).performClick();
        AppHost.idleFor(1000);
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":3").getView();
    }

    /** The tool grid's cell i: rows and row dividers alternate, as cells and cell dividers do. */
    static View cell(View pc, int i) {
        ViewGroup grid = pc.findViewById(R.id.personal_center_llay_cate_grid_holder);
        // Even children are rows or cells and odd ones are dividers. For cell 4: row 4/3*2 = 2 and
        // cell 4%3*2 = 2, the middle cell of the second row.
        return ((ViewGroup) grid.getChildAt(i / 3 * 2)).getChildAt(i % 3 * 2);
    }

    /** Clicks a view and returns the one activity start it led to. */
    static Intent click(View view) {
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        // Drains starts left from earlier actions, so the Intent read after the click belongs to
        // this click.
        while (shadow.getNextStartedActivity() != null) {
        }
        view.performClick();
        AppHost.idleFor(100);
        Intent intent = shadow.getNextStartedActivity();
        // Fails the test when the click started nothing.
        assertTrue("nothing opened", intent != null);
        return intent;
    }

    /** The screen a click opens, or the link it views. */
    private static String opened(Intent intent) {
        // An explicit Intent gives its short class name, such as ".activity.AtWeb". An implicit
        // one gives its action and data, as when a link is viewed.
        return intent.getComponent() != null ? intent.getComponent().getShortClassName()
                : intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void registerOrdersAndToolGridOpenTheirPages() {
        View pc = personalCenter(entry.get());
        Intent reg = click(pc.findViewById(R.id.personal_center_text_reg));
        // Register opens the in-app web screen, with its title in the NAME_TITLE extra.
        assertEquals(".activity.AtWeb 注册淘宝", opened(reg) + " " + reg.getStringExtra("NAME_TITLE"));

        int[] orders = {R.id.personal_center_text_all_orders, R.id.personal_center_text_wait_pay,
                R.id.personal_center_text_wait_send, R.id.personal_center_text_wait_receive,
                R.id.personal_center_text_wait_review};
        // Paired by index with orders: button i must view the order list with tab code tabs[i].
        String[] tabs = {"all", "waitPay", "waitConfirm", "waitRate", "refund"};
        for (int i = 0; i < orders.length; i++) {
            assertEquals(Intent.ACTION_VIEW + " https://h5.m.taobao.com/mlapp/olist.html?tabCode=" + tabs[i],
                    opened(click(pc.findViewById(orders[i]))));
        }

        // Cells 0 to 4 open the cart, the app share, settings, help and about. Cells 5 to 8 view
        // TaokeUrls.urls[0] to [3].
        assertEquals(Intent.ACTION_VIEW + " https://h5.m.taobao.com/mlapp/cart.html", opened(click(cell(pc, 0))));
        Intent share = click(cell(pc, 1));
        assertEquals(".activity.AtShare true", opened(share) + " " + share.getBooleanExtra("NAME_SHARE_APP", false));
        assertEquals(".activity.AtSet", opened(click(cell(pc, 2))));
        Intent help = click(cell(pc, 3));
        // The help link carries the version code and channel as vc and ch.
        assertEquals(".activity.AtWeb http://help.example/app/help?vc=10&ch=official",
                opened(help) + " " + help.getStringExtra("NAME_WEBURL"));
        assertEquals(".activity.AtAboutInfo", opened(click(cell(pc, 4))));
        for (int i = 5; i < 9; i++) {
            assertEquals(Intent.ACTION_VIEW + " " + TaokeUrls.urls[i - 5], opened(click(cell(pc, i))));
        }
    }

    /** Signs in, leaves a category list (whose onDestroy destroys the trade SDK), then signs out. */
    @Test
    public void signingInShowsTheAccountAndSigningOutClearsIt() {
        AtEntry app = entry.get();
        View pc = personalCenter(app);
        TextView login = pc.findViewById(R.id.personal_center_text_login);
        login.performClick();
        AppHost.idleFor(100);
        // Sign-in completes within the short idle, with no confirmation step.
        assertTrue(TradeHelper.isLoggedIn());
        assertEquals(app.getString(R.string.si_login_success), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.si_logout), login.getText().toString());
        assertEquals(View.GONE, pc.findViewById(R.id.personal_center_text_reg).getVisibility());
        // After sign-in, AppSettings holds the same openId as the SDK session.
        assertEquals(AlibcLogin.getInstance().getSession().openId, AppSettings.getInstance().openId);

        // A category grid opens from the tab bar's button, and the content screen its click starts
        // is run through to destroy before sign-out.
        AtCateGrid grid = Robolectric.buildActivity(AtCateGrid.class, click(app.findViewById(R.id.button_cate))).setup().get();
        AppHost.clickText(grid.getWindow().getDecorView(), "鞋包");
        Robolectric.buildActivity(AtCateContent.class, shadowOf(grid).getNextStartedActivity()).setup()
                .pause().stop().destroy();

        login.performClick();
        // Sign-out first shows a confirm dialog, held in the activity's currentDialog; its yes
        // button carries it out.
        app.currentDialog.findViewById(R.id.dialog_download_yes).performClick();
        AppHost.idleFor(100);
        assertFalse(TradeHelper.isLoggedIn());
        assertEquals(app.getString(R.string.si_logout_success), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.si_login), login.getText().toString());
        // The register link is visible again once signed out.
        assertEquals(View.VISIBLE, pc.findViewById(R.id.personal_center_text_reg).getVisibility());
    }
}
