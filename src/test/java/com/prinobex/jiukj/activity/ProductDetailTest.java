/*
 * Checks what a tap on a row in tab 0's first list does. Depending on the item it either views an
 * external detail link or opens AtProductDetail, and either way the server gets a click report
 * naming the product. The in-app test then drives the detail WebView through its shadow: the
 * loaded URL, the script run when the page finishes, the notice and more menu with back handling,
 * the like toggle, help, share, back and forward, the error view with reload, and home. setUp
 * waits for the list to show before any click. tearDown destroys the detail screen before the
 * entry screen and stops the server last.
 */
package com.prinobex.jiukj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.prinobex.jiukj.AppCommon;
import com.prinobex.jiukj.AppHost;
import com.prinobex.jiukj.R;
import com.prinobex.jiukj.prefs.AppSettings;
import com.prinobex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Job 4 (product detail from a list item click) and job 5's entries: the item's and the detail's share. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

    private StubServer server;
    private ActivityController<AtEntry> app;
    private ActivityController<AtProductDetail> detail;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.grantPermissions();
        app = AppHost.launch();
        // The rows must be on screen before any test can find and click one.
        assertTrue(AppHost.waitFor(() -> ProductListTest.shows(ProductListTest.page(app.get(), 0, 0), "男士纯棉短袖T恤")));
    }

    @After
    public void tearDown() {
        if (detail != null) {
            detail.pause().stop().destroy();
        }
        app.pause().stop().destroy();
        server.stop();
    }

    /** Clicks the row of the 9 page showing {@code title}; returns the Intent the app fired. */
    static Intent clickItem(AtEntry entry, String title, int viewId) {
        // Finds the title text, climbs to the row's root, then clicks viewId within it: the root
        // itself or a child such as the share button.
        View v = AppHost.findText(ProductListTest.page(entry, 0, 0), title);
        while (v.getId() != R.id.layout_root_content) {
            v = (View) v.getParent();
        }
        v.findViewById(viewId).performClick();
        AppHost.idleFor(100);
        // Null if the click started no activity.
        return shadowOf(entry).getNextStartedActivity();
    }

    private boolean clickReported(String pid) {
        // A click counts only when one recorded upTjClick body holds both the app id and this
        // product id.
        return server.recorded("upTjClick").stream().anyMatch(
                b -> b.contains("\"appid\":\"p10001\"") && b.contains("\"pid\":\"" + pid + "\""));
    }

    @Test
    public void itemAboveTenThousandOpensTradeDetailAndReportsClick() {
        Intent opened = clickItem(app.get(), "夏季新款雪纺连衣裙 女", R.id.layout_root_content);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://h5.m.taobao.com/awp/core/detail.htm?id=520000112233", opened.getDataString());
        // The report is polled for rather than asserted at once, since it may arrive after the
        // click returns.
        assertTrue(AppHost.waitFor(() -> clickReported("501")));
    }

    @Test
    public void itemUpToTenThousandOpensInAppDetailWithScriptsAndButtons() {
        Intent opened = clickItem(app.get(), "男士纯棉短袖T恤", R.id.layout_root_content);
        assertEquals(AtProductDetail.class.getName(), opened.getComponent().getClassName());
        assertTrue(AppHost.waitFor(() -> clickReported("502")));

        detail = Robolectric.buildActivity(AtProductDetail.class, opened).setup();
        AtProductDetail page = detail.get();
        WebView web = page.findViewById(R.id.webview_goods_item_content);
        ShadowWebView shadow = shadowOf(web);
        // The detail loads the item's page from the server's base URL; item_1001 matches goodsId
        // 1001 checked below.
        assertEquals(server.baseUrl() + "web/item_1001.html", shadow.getLastLoadedUrl());
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        // Finishing the page makes the client load a javascript: URL that sets a white background.
        assertEquals("javascript: document.body.style.backgroundColor='#ffffff';", shadow.getLastLoadedUrl());

        // Notice and more menu: back closes the menu first, then the notice (remembered).
        View menu = page.findViewById(R.id.llay_goods_item_list_menu);
        View notice = page.findViewById(R.id.llay_goods_item_notice);
        assertEquals(View.VISIBLE, notice.getVisibility());
        page.findViewById(R.id.imgView_goods_item_more).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        // the feed marks this item liked; the like row flips it
        CheckBox like = page.findViewById(R.id.chkb_goods_item_like);
        assertTrue(like.isChecked());
        // Clicking the like row also closes the menu, and reopening the menu shows the box
        // unchecked.
        page.findViewById(R.id.llay_goods_item_like).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        page.findViewById(R.id.imgView_goods_item_more).performClick();
        assertFalse(like.isChecked());
        // The first back only hides the menu; the second hides the notice and saves
        // goodsIsShowNotice as false.
        page.onBackPressed();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.VISIBLE, notice.getVisibility());
        page.onBackPressed();
        assertEquals(View.GONE, notice.getVisibility());
        assertEquals(false, AppSettings.getInstance().goodsIsShowNotice);

        page.findViewById(R.id.llay_goods_item_help).performClick();
        assertTrue(shadowOf(page).getNextStartedActivity().getStringExtra("NAME_WEBURL")
                .startsWith("http://help.example/app/help"));
        page.findViewById(R.id.imgView_share).performClick();
        assertEquals(AtShare.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Share reads the product kept on the application object, so it must be the one shown.
        assertEquals(1001, ((AppCommon) page.getApplication()).getProduct().goodsId);

        // Two history entries give both back and forward something to act on, so each is invoked
        // once.
        shadow.pushEntryToHistory(server.baseUrl() + "web/item_1001.html");
        shadow.pushEntryToHistory(server.baseUrl() + "web/other.html");
        page.findViewById(R.id.imgView_web_back).performClick();
        page.findViewById(R.id.imgView_web_forward).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(1, shadow.getGoForwardInvocations());
        // An error for the loaded page shows the error view; refresh hides it and reloads exactly
        // once.
        shadow.getWebViewClient().onReceivedError(web, -2, "offline", server.baseUrl() + "web/item_1001.html");
        AppHost.idleFor(100);
        View error = page.findViewById(R.id.llay_goods_item_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        page.findViewById(R.id.imgView_refresh).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(1, shadow.getReloadInvocations());
        page.findViewById(R.id.imgView_web_home).performClick();
        // Home finishes the detail screen.
        assertTrue(page.isFinishing());
    }

    @Test
    public void itemShareClickOpensShareForThatProduct() {
        // The row's share button goes straight to AtShare and also sets that product on the
        // application.
        Intent opened = clickItem(app.get(), "男士纯棉短袖T恤", R.id.imgView_item_share);
        assertEquals(AtShare.class.getName(), opened.getComponent().getClassName());
        assertEquals(1001, ((AppCommon) app.get().getApplication()).getProduct().goodsId);
    }
}
