/*
 * Tests ApiParser against real replies from a StubServer on the default catalog, sending each
 * request through ApiClient.post and blocking until its callback fires. setUp sets the static
 * state that the client and parser read: the app context, versionCode 10, the local config, the
 * three preference-backed stores, and AppSettings' serverUrl pointing at the server.
 * syncStatsToConfig runs last. One test checks that not-ok replies give status 0 and no data for
 * three feeds. The other checks that version info applies config only when the server's config
 * version is newer, and saves it.
 */
package com.prinobex.jiukj.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.prinobex.jiukj.AppBootstrap;
import com.prinobex.jiukj.base.LifecycleHolder;
import com.prinobex.jiukj.goods.ProductList;
import com.prinobex.jiukj.prefs.AppSettings;
import com.prinobex.jiukj.prefs.PushStore;
import com.prinobex.jiukj.thirds.ShareConfig;
import com.prinobex.jiukj.utils.AppUtils;
import com.prinobex.stubserver.StubServer;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** ApiParser on the replies the server stand-in computes, requested through ApiClient. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class ApiParserTest {
    private StubServer server;
    private String base;
    private Application ctx;

    @Before
    public void setUp() throws IOException {
        // base is read after start, so it carries the port the server got.
        server = new StubServer(new File(StubServer.DEFAULT_CATALOG)).start(0);
        base = server.baseUrl();
        ctx = RuntimeEnvironment.getApplication();
        AppBootstrap.appContext = ctx;
        // A fixed value, so the version check sends a known installed version.
        AppUtils.versionCode = 10;
        AppUtils.loadLocalConfig(ctx);
        AppSettings.load(ctx);
        ShareConfig.load(ctx);
        PushStore.load(ctx);
        AppSettings.getInstance().serverUrl = base;
        AppBootstrap.getInstance().syncStatsToConfig();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Turns ApiClient's asynchronous callback into a blocking call. A failure comes back from get
     * as an ExecutionException, and no reply within 10 seconds throws TimeoutException.
     */
    private String post(String action, JSONObject request) throws Exception {
        final CompletableFuture<String> reply = new CompletableFuture<>();
        ApiClient.post(action, request, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                reply.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it, so it is read once, inside the
                // callback.
                reply.complete(response.body().string());
            }
        });
        return reply.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void replyNotOkGivesNoPayload() throws Exception {
        // Each of the three requests gets a not-ok reply from the catalog, and each parser must
        // return status 0 with null data rather than throw.
        LifecycleHolder<ProductList> feed = ApiParser.parseFeed(
                post("checkData", ApiParser.buildDataRequest("tp_9", 1)), 0);
        assertEquals(0, feed.status);
        assertNull(feed.data);
        LifecycleHolder<ProductList> cate = ApiParser.parseCateDataFeed(
                post("checkCateData", ApiParser.buildCateDataRequest(99)));
        assertEquals(0, cate.status);
        assertNull(cate.data);
        LifecycleHolder<ProductList> act = ApiParser.parseActListFeed(
                post("checkActList", ApiParser.buildActListRequest(99)));
        assertEquals(0, act.status);
        assertNull(act.data);
    }

    @Test
    public void configAppliesAndSavesOnlyWhenNewer() throws Exception {
        AppSettings settings = AppSettings.getInstance();
        ShareConfig share = ShareConfig.getInstance();
        settings.cfgVer = 3; // the catalog's config_version
        settings.taoDoAddr = "old";
        share.shareQQTitle = "old";
        share.shareAppTime = 0;
        share.shareAppClickTotal = 0;
        PushStore.config.pushTitle = "old";
        // The version sent equals the settings' cfgVer. Every "old" marker and zero must stay put,
        // showing nothing was applied to AppSettings, ShareConfig or PushStore.
        ApiParser.parseVersionInfo(post("checkVer", ApiParser.buildVersionCheckRequest(3, false)));
        assertEquals("old", settings.taoDoAddr);
        assertEquals("old", share.shareQQTitle);
        assertEquals(0, share.shareAppTime);
        assertEquals(0, share.shareAppClickTotal);
        assertEquals("old", PushStore.config.pushTitle);

        // With cfgVer one below the server's 3, the reply's config is applied to all three stores
        // and cfgVer rises to 3.
        settings.cfgVer = 2;
        ApiParser.parseVersionInfo(post("checkVer", ApiParser.buildVersionCheckRequest(2, false)));
        assertEquals(3, settings.cfgVer);
        assertEquals(base + "web/taodo.html", settings.taoDoAddr);
        assertEquals(base + "web/share.html", settings.shareUrl);
        assertEquals(base, settings.serverUrl); // an empty serverUrl keeps the current one
        assertEquals("九块九包邮精选", share.shareQQTitle);
        assertEquals("<title> 仅售<price>元，快来抢购！", share.shareQQContent);
        assertTrue(share.callTaobaoClient);
        assertEquals(5, share.shareAppClickTotal);
        assertEquals(3, share.shareAppTime);
        assertEquals("今日上新", PushStore.config.pushTitle);
        assertEquals(9, PushStore.config.beginTime);

        // all three were saved
        settings.taoDoAddr = share.shareQQTitle = PushStore.config.pushTitle = null;
        // After the fields are wiped in memory and reloaded from preferences, the values come back
        // from storage, not from the live objects.
        settings.cfgVer = 0;
        share.shareAppTime = 0;
        AppSettings.load(ctx);
        ShareConfig.load(ctx);
        PushStore.load(ctx);
        assertEquals(3, settings.cfgVer);
        assertEquals(base + "web/taodo.html", settings.taoDoAddr);
        assertEquals("九块九包邮精选", share.shareQQTitle);
        assertEquals(3, share.shareAppTime);
        assertEquals("今日上新", PushStore.config.pushTitle);
    }
}
