package com.prinobex.jiukj.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.prinobex.jiukj.AppBootstrap;
import com.prinobex.jiukj.base.DeviceInfo;
import com.prinobex.jiukj.base.LifecycleHolder;
import com.prinobex.jiukj.goods.ProductInfo;
import com.prinobex.jiukj.goods.ProductList;
import com.prinobex.jiukj.goods.ProductSpec;
import com.prinobex.jiukj.goods.Promotion;
import com.prinobex.jiukj.goods.SpecList;
import com.prinobex.jiukj.prefs.AppSettings;
import com.prinobex.jiukj.prefs.PushStore;
import com.prinobex.jiukj.thirds.ShareConfig;
import com.prinobex.jiukj.utils.AppUtils;
import com.prinobex.stubserver.StubServer;

import java.io.File;
import java.io.IOException;
import java.util.List;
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
        server = new StubServer(new File(StubServer.DEFAULT_CATALOG)).start(0);
        base = server.baseUrl();
        ctx = RuntimeEnvironment.getApplication();
        AppBootstrap.appContext = ctx;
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

    private String post(String action, JSONObject request) throws Exception {
        final CompletableFuture<String> reply = new CompletableFuture<>();
        ApiClient.post(action, request, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                reply.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                reply.complete(response.body().string());
            }
        });
        return reply.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void feedHasSectionsHotItemsAndBanners() throws Exception {
        LifecycleHolder<ProductList> h = ApiParser.parseFeed(
                post("checkData", ApiParser.buildDataRequest("tp_1", 4)), 0);
        JSONObject sent = new JSONObject(server.recorded("checkData").get(0));
        assertEquals("tp_1", sent.getString("tp"));
        assertEquals(4, sent.getInt("ap_lv"));
        assertEquals(DeviceInfo.uniqueId, sent.getString("uniqid"));
        assertFalse(sent.getString("chk").isEmpty());

        assertEquals(100, h.count);
        assertEquals("今日9块9：全场包邮 & 限时抢购", h.delegate.title);
        List<ProductInfo> p = h.delegate.getProducts();
        // two sections of two items each, then the two hot items
        assertEquals(8, p.size());
        assertTrue(p.get(0).loaded);
        assertEquals("6月18日", p.get(0).title);
        assertEquals("10点上新", p.get(0).subtitle);
        assertEquals(520000112233L, p.get(1).goodsId);
        assertEquals(501, p.get(1).price);
        assertEquals("夏季新款雪纺连衣裙 女", p.get(1).imageUrl);
        assertEquals("9.90", p.get(1).shopUrl);
        assertEquals(base + "img/g520000112233_big.png", p.get(1).tagText);
        assertEquals("20点上新", p.get(3).subtitle);
        assertEquals(1001L, p.get(6).goodsId);
        assertEquals(520000223344L, p.get(7).goodsId);

        List<ProductSpec> banners = h.delegate.getSpecs();
        assertEquals(3, banners.size());
        assertEquals(7, banners.get(0).count);
        assertEquals(1, banners.get(0).unit);
        assertEquals(base + "img/banner_summer_750x300.png", banners.get(0).desc);
        assertEquals(base + "web/coupon.html", banners.get(1).imageUrl);
        assertEquals(300, banners.get(1).stock);
        assertTrue(banners.get(2).selected);
    }

    @Test
    public void categoryFeeds() throws Exception {
        LifecycleHolder<ProductList> cate = ApiParser.parseDataFeed(
                post("checkCateData", ApiParser.buildCateDataRequest(3)));
        assertEquals(100, cate.count);
        List<ProductInfo> items = cate.delegate.getProducts();
        assertEquals(2, items.size());
        assertEquals(520000223344L, items.get(0).goodsId);
        assertEquals("真皮小白鞋 \"百搭款\"", items.get(1).imageUrl);
        assertEquals(8, cate.delegate.getSpecs().get(0).count);

        // activity 8: a titled section, then an untitled group that gets no header
        LifecycleHolder<ProductList> act = ApiParser.parseCategoryFeed(
                post("checkActList", ApiParser.buildActListRequest(8)));
        assertEquals(100, act.count);
        List<ProductInfo> p = act.delegate.getProducts();
        assertEquals(3, p.size());
        assertEquals("20点上新", p.get(0).subtitle);
        assertEquals(509, p.get(1).price);
        assertEquals(512, p.get(2).price);
        assertEquals("美妆节", act.delegate.getSpecs().get(0).title);
    }

    @Test
    public void activityTilesCarryPictureAndLink() throws Exception {
        LifecycleHolder<SpecList> h = ApiParser.parseActivityList(
                post("checkCateAct", ApiParser.buildCateActRequest()));
        assertEquals(100, h.count);
        List<ProductSpec> tiles = h.delegate.getSpecs();
        assertEquals(3, tiles.size());
        ProductSpec act = tiles.get(0);
        assertEquals(7, act.count);
        assertEquals(1, act.unit);
        assertEquals(base + "img/banner_summer_750x300.png", act.desc);
        assertEquals("", act.imageUrl);
        ProductSpec web = tiles.get(2);
        assertEquals("签到领券", web.title);
        assertEquals(0, web.unit);
        assertEquals(base + "img/tile_sign_300x200.png", web.desc);
        assertEquals(base + "web/sign.html", web.imageUrl);
    }

    @Test
    public void versionInfo() throws Exception {
        LifecycleHolder<Promotion> h = ApiParser.parseVersionInfo(
                post("checkVer", ApiParser.buildVersionCheckRequest(0, false)));
        assertEquals(100, h.count);
        assertEquals("发现新版本 1.2.0", h.delegate.name);
        assertEquals("1. 新增分类活动\n2. 修复已知问题", h.delegate.link);
        assertEquals(base + "apk/jiukj_v12.apk", h.delegate.banner);
        assertEquals(1, h.delegate.minCount);
        assertEquals(12, h.delegate.maxCount);

        AppUtils.versionCode = 12;
        h = ApiParser.parseVersionInfo(post("checkVer", ApiParser.buildVersionCheckRequest(0, false)));
        assertEquals(0, h.delegate.minCount);
    }

    @Test
    public void replyNotOkGivesNoPayload() throws Exception {
        LifecycleHolder<ProductList> feed = ApiParser.parseFeed(
                post("checkData", ApiParser.buildDataRequest("tp_9", 1)), 0);
        assertEquals(0, feed.count);
        assertNull(feed.delegate);
        LifecycleHolder<ProductList> cate = ApiParser.parseDataFeed(
                post("checkCateData", ApiParser.buildCateDataRequest(99)));
        assertEquals(0, cate.count);
        assertNull(cate.delegate);
        LifecycleHolder<ProductList> act = ApiParser.parseCategoryFeed(
                post("checkActList", ApiParser.buildActListRequest(99)));
        assertEquals(0, act.count);
        assertNull(act.delegate);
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
        ApiParser.parseVersionInfo(post("checkVer", ApiParser.buildVersionCheckRequest(3, false)));
        assertEquals("old", settings.taoDoAddr);
        assertEquals("old", share.shareQQTitle);
        assertEquals(0, share.shareAppTime);
        assertEquals(0, share.shareAppClickTotal);
        assertEquals("old", PushStore.config.pushTitle);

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
