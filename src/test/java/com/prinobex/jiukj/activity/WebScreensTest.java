/*
 * Robolectric tests that build AtWeb and AtBaichuanCoupon directly from an Intent carrying a URL
 * and a title. They drive the WebView through its shadow: loading, the error panel, refresh, help,
 * downloads, back history, the home button and destroy. All tests share one stub server, started
 * in setUp and stopped in tearDown. tearDown also turns off ShareConfig's callTaobaoClient flag,
 * which the taobao tests turn on through saved preferences. open keeps its last controller in
 * opened, so a test can finish the lifecycle and check that the WebView was destroyed.
 */
package com.prinobex.jiukj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.prinobex.jiukj.AppHost;
import com.prinobex.jiukj.R;
import com.prinobex.jiukj.api.HelpApi;
import com.prinobex.jiukj.thirds.ShareConfig;
import com.prinobex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 15: the web screens AtWeb and AtBaichuanCoupon; their taobao and non-http rules. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    private StubServer server;
    private Application app;
    /**
     * Holds only the controller from the most recent open call.
     */
    private ActivityController<?> opened;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.grantPermissions();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        // taobaoEnabledPage turns this flag on through preferences; it is cleared here so later
        // tests start with it off.
        ShareConfig.getInstance().callTaobaoClient = false;
    }

    /** The Intent AtCateGrid's and the banners' link tiles build. */
    private <T extends Activity> T open(Class<T> cls, String url) {
        // The extras use the keys NAME_WEBURL and NAME_TITLE, and the title is what text_title
        // shows.
        Intent intent = new Intent(app, cls).putExtra("NAME_WEBURL", url)
                .putExtra("NAME_TITLE", "签到领券");
        // setup() drives create through resume, so by the time this returns the screen has either
        // loaded the URL or is already finishing.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened = controller;
        return controller.get();
    }

    private static WebView web(Activity at) {
        return at.findViewById(R.id.webview_content);
    }

    @Test
    public void webScreenLoadsLinkShowsErrorAndItsButtonsAndDownloadsWork() {
        String url = server.baseUrl() + "web/sign.html";
        AtWeb at = open(AtWeb.class, url);
        WebView view = web(at);
        assertEquals("签到领券", ((TextView) at.findViewById(R.id.text_title)).getText().toString());
        assertEquals(url, shadowOf(view).getLastLoadedUrl());

        View error = at.findViewById(R.id.llay_error);
        // -2 is WebViewClient's ERROR_HOST_LOOKUP. Reporting it through the screen's own client
        // must make the error panel visible.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "host lookup", url);
        // A short idle lets any posted visibility change run before the check.
        AppHost.idleFor(10);
        assertEquals(View.VISIBLE, error.getVisibility());
        // Refresh must hide the panel and call reload exactly once.
        at.findViewById(R.id.imgView_refresh).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(1, shadowOf(view).getReloadInvocations());
        at.findViewById(R.id.imgView_help).performClick();
        assertEquals(HelpApi.getHelpUrl(), shadowOf(view).getLastLoadedUrl());

        String apk = server.baseUrl() + "apk/jiukj_v12.apk";
        // Starting a download must produce an ACTION_VIEW Intent for the same URL, read from the
        // application's started activities.
        shadowOf(view).getDownloadListener().onDownloadStart(apk, "ua", "", "application/vnd.android"
                + ".package-archive", 61440);
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(apk, download.getDataString());

        // Home finishes the screen. Running the rest of the lifecycle then shows that onDestroy
        // destroys the WebView.
        at.findViewById(R.id.imgView_web_home).performClick();
        assertTrue(at.isFinishing());
        opened.pause().stop().destroy();
        assertTrue(shadowOf(view).wasDestroyCalled());
    }

    @Test
    public void couponScreenLoadsLinkAndBackStepsThroughItsHistory() {
        // The screen reads a script from a fixed outside address as it opens; the JVM's proxy
        // keeps that read on the stand-in.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        AtBaichuanCoupon at;
        // The proxy properties are cleared in finally, so they apply only while the screen opens
        // and stay out of later tests even if open throws.
        try {
            at = open(AtBaichuanCoupon.class, server.baseUrl() + "web/coupon.html");
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        WebView view = web(at);
        assertEquals(server.baseUrl() + "web/coupon.html", shadowOf(view).getLastLoadedUrl());
        // With canGoBack forced true, a back press must call goBack once and leave the activity
        // open instead of closing it.
        shadowOf(view).setCanGoBack(true);
        at.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(at.isFinishing());
        at.findViewById(R.id.imgView_web_home).performClick();
        assertTrue(at.isFinishing());
        opened.pause().stop().destroy();
        assertTrue(shadowOf(view).wasDestroyCalled());
    }

    @Test
    public void nonHttpLinkClosesBothWebScreens() {
        // A URL that is not http closes either screen during setup, so isFinishing is already true
        // when open returns.
        assertTrue(open(AtWeb.class, "taobao://item.taobao.com/item.htm?id=1").isFinishing());
        assertTrue(open(AtBaichuanCoupon.class, "file:///sdcard/coupon.html").isFinishing());
    }

    /** Opens AtWeb with taobao links enabled and taoDoAddr set, as a saved server config does. */
    private WebView taobaoEnabledPage() {
        // commit() writes synchronously, so both values are stored before AtWeb opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("callTaobaoClient", true)
                .putString("taoDoAddr", server.baseUrl() + "web/taodo.html").commit();
        return web(open(AtWeb.class, server.baseUrl() + "web/sign.html"));
    }

    @Test
    public void taobaoLinksWithoutTheTaobaoAppStayInTheWebView() {
        WebView view = taobaoEnabledPage();
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(view, "taobao://item.taobao.com/item.htm?id=1"));
        assertEquals(server.baseUrl() + "web/taodo.html", shadowOf(view).getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(view, "https://item.taobao.com/item.htm?id=1"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void taobaoLinksOpenTheInstalledTaobaoAppHostLinksOnce() {
        // Registering a package with this name makes the app appear installed to the screen's
        // client.
        PackageInfo taobao = new PackageInfo();
        taobao.packageName = "com.taobao.taobao";
        taobao.versionCode = 200;
        shadowOf(app.getPackageManager()).installPackage(taobao);
        WebView view = taobaoEnabledPage();
        WebViewClient client = shadowOf(view).getWebViewClient();

        String scheme = "taobao://item.taobao.com/item.htm?id=1";
        // With the app installed, the scheme link is intercepted and sent out as an Intent
        // carrying the same data.
        assertTrue(client.shouldOverrideUrlLoading(view, scheme));
        assertEquals(scheme, shadowOf(app).getNextStartedActivity().getDataString());
        String host = "https://item.taobao.com/item.htm?id=2";
        // An https item link is both left to the WebView (false) and sent out as an Intent.
        // Repeating the same link starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(view, host));
        assertEquals(host, shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(view, host));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
