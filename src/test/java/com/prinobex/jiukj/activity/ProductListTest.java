/*
 * Launches the entry screen against the test server and checks the product lists. Each list is
 * fetched by a checkData post naming its tp value and then shows its items. Tab 0's first page
 * shows sections and banners that page on by themselves, and each banner opens an activity, a web
 * page or a link. A failed load shows a retry view and a toast and recovers on pull, and a shown
 * page posts again only after its expiry time has passed. page and shows are static and used by
 * the other entry tests. posts counts the recorded requests, so a test can prove a list was
 * fetched once and not twice.
 */
package com.prinobex.jiukj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prinobex.jiukj.AppHost;
import com.prinobex.jiukj.R;
import com.prinobex.jiukj.prefs.AppSettings;
import com.prinobex.jiukj.view.CustomPIndicator;
import com.prinobex.jiukj.view.CustomViewPager;
import com.prinobex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 2 (product lists), job 7 (banner click) and the lists' failure and expiry rules. */
@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

    private StubServer server;
    private ActivityController<AtEntry> app;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.grantPermissions();
    }

    @After
    public void tearDown() {
        if (app != null) {
            app.pause().stop().destroy();
        }
        server.stop();
    }

    /** The root view of main tab {@code tab}; for tab 0, of its 9/19/29 page {@code sub}. */
    static View page(AtEntry entry, int tab, int sub) {
        // Null until the tab's fragment exists, and for tab 0 until the inner page's fragment
        // does, which lets callers poll with waitFor.
        Fragment f = byTag(entry.getSupportFragmentManager(), R.id.main_view_pager, tab);
        if (tab == 0 && f != null) {
            // Tab 0's pages sit in its own child fragment manager, under the inner pager's id.
            f = byTag(f.getChildFragmentManager(), R.id.frag_nine_view_pager, sub);
        }
        return f == null ? null : f.getView();
    }

    private static Fragment byTag(FragmentManager fm, int pager, int index) {
        return fm.findFragmentByTag("android:switcher:" + pager + ":" + index);
    }

    static boolean shows(View root, String text) {
        // A null root counts as not showing, so this can be polled before the page exists.
        return root != null && AppHost.visibleText(root).contains(text);
    }

    private int posts(String tp) {
        // Counts checkData bodies that name tp in quotes; for example, "tp_1" is the first page of
        // tab 0.
        return (int) server.recorded("checkData").stream().filter(b -> b.contains("\"" + tp + "\"")).count();
    }

    /** Runs the looper and background threads for a while, for checks that nothing happens. */
    private static void settle() {
        // waitFor with a condition that depends only on time keeps the looper and background
        // threads running for 700 ms, giving any stray request time to appear.
        long end = System.currentTimeMillis() + 700;
        AppHost.waitFor(() -> System.currentTimeMillis() > end);
    }

    private AtEntry launchAndLoad() {
        app = AppHost.launch();
        AtEntry entry = app.get();
        // launch returns before any data arrives, so this waits until an item on the first list
        // shows.
        assertTrue(AppHost.waitFor(() -> shows(page(entry, 0, 0), "夏季新款雪纺连衣裙 女")));
        return entry;
    }

    @Test
    public void tabsPostTheirListsAndShowSectionsItemsAndBanners() {
        AtEntry entry = launchAndLoad();
        View one = page(entry, 0, 0);
        assertTrue(shows(one, "10点上新"));
        assertEquals(1, posts("tp_1"));
        // tp_1 has three banners: the pager shows them with three dots and pages on by itself.
        CustomViewPager banners = one.findViewById(R.id.viewpager_content);
        CustomPIndicator dots = one.findViewById(R.id.pageindicator);
        assertEquals(3, dots.getChildCount());
        assertEquals(0, banners.getCurrentItem());
        // Within 6100 ms the automatic paging has moved the banners on by exactly one page.
        AppHost.idleFor(6100);
        assertEquals(1, banners.getCurrentItem());

        // Tab 1's list is checked without selecting it; the 29 page and tab 2 are checked after
        // their radios are clicked.
        assertTrue(AppHost.waitFor(() -> shows(page(entry, 1, 0), "帆布双肩包 学生")));
        entry.findViewById(R.id.frag_nine_radio_29).performClick();
        assertTrue(AppHost.waitFor(() -> shows(page(entry, 0, 2), "男士休闲短裤")));
        entry.findViewById(R.id.entry_bottom_radio_jbp).performClick();
        assertTrue(AppHost.waitFor(() -> shows(page(entry, 2, 0), "桌面小风扇 USB")));
    }

    @Test
    public void bannerClicksOpenWebTradeUrlOrActivity() {
        AtEntry entry = launchAndLoad();
        CustomViewPager banners = page(entry, 0, 0).findViewById(R.id.viewpager_content);
        Intent[] opened = new Intent[3];
        for (int i = 0; i < 3; i++) {
            // Jumps without animation. Only the child whose left edge equals the scroll offset is
            // on screen, and only that child gets the click.
            banners.setCurrentItem(i, false);
            AppHost.idleFor(100);
            for (int c = 0; c < banners.getChildCount(); c++) {
                View child = banners.getChildAt(c);
                if (child.getLeft() == banners.getScrollX()) {
                    child.performClick();
                }
            }
            AppHost.idleFor(100);
            opened[i] = shadowOf(entry).getNextStartedActivity();
        }
        // Banner 0 opens AtActivity with id 7, banner 1 opens AtWeb with its page, and banner 2
        // views its link.
        assertEquals(AtActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(7, opened[0].getIntExtra("NAME_ID", 0));
        assertEquals(AtWeb.class.getName(), opened[1].getComponent().getClassName());
        assertEquals(server.baseUrl() + "web/coupon.html", opened[1].getStringExtra("NAME_WEBURL"));
        // isTkUrl: the trade SDK's openUrl (its stand-in views the link).
        assertEquals(Intent.ACTION_VIEW, opened[2].getAction());
        assertEquals(server.baseUrl() + "web/tk_tmall.html", opened[2].getDataString());
    }

    @Test
    public void failureShowsRetryViewAndToastThenPullLoadsFromNewServer() throws Exception {
        // The server is stopped before launch, so the first list request fails.
        server.stop();
        app = AppHost.launch();
        AtEntry entry = app.get();
        assertTrue(AppHost.waitFor(() -> page(entry, 0, 0) != null
                && page(entry, 0, 0).findViewById(R.id.llay_error_retry).getVisibility() == View.VISIBLE));
        assertTrue(ShadowToast.showedToast(entry.getString(R.string.si_net_error)));

        server = AppHost.startServer();
        // The restarted server's base URL may differ, so serverUrl is pointed at it before the
        // pull.
        AppSettings.getInstance().serverUrl = server.baseUrl();
        View one = page(entry, 0, 0);
        // started below the banner area: a drag that starts on the banner pager belongs to the pager
        AppHost.pull(one, 200);
        assertTrue(AppHost.waitFor(() -> shows(one, "夏季新款雪纺连衣裙 女")));
        assertEquals(View.GONE, one.findViewById(R.id.llay_error_retry).getVisibility());
        // Only the pull's request is counted, because the failed request never reached this
        // server.
        assertEquals(1, posts("tp_1"));
    }

    @Test
    public void shownPageRefreshesOnlyOnceItsExpiryHasPassed() {
        AtEntry entry = launchAndLoad();
        // Before the expiry, a pause and resume must post nothing.
        app.pause().resume();
        settle();
        assertEquals(1, posts("tp_1"));

        // With the expiry moved into the past, resume posts exactly once, stores a new expiry in
        // the future and keeps the list shown.
        AppSettings.getInstance().refreshTime9 = System.currentTimeMillis() - 1;
        app.pause().resume();
        assertTrue(AppHost.waitFor(() -> posts("tp_1") == 2));
        settle();
        assertEquals(2, posts("tp_1"));
        assertTrue(AppSettings.getInstance().refreshTime9 > System.currentTimeMillis());
        assertTrue(shows(page(entry, 0, 0), "夏季新款雪纺连衣裙 女"));
    }
}
