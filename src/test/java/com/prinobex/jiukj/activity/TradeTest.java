package com.prinobex.jiukj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.prinobex.jiukj.AppHost;
import com.prinobex.jiukj.R;
import com.prinobex.stubserver.StubServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A trade begun from a list item on the trade SDK's detail page reports its result. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TradeTest.TradeSdk.class, instrumentedPackages = "com.alibaba.baichuan.android.trade")
public class TradeTest {

    /** The trade SDK's stand-in, keeping the page and callback it is given rather than opening. */
    @Implements(AlibcTrade.class)
    public static class TradeSdk {
        /**
         * Static because open is static; the test reads back the page and callback the app passed.
         */
        static String page;
        static AlibcTradeCallback callback;

        @Implementation
        protected static int open(Activity activity, String url, AlibcTradeCallback callback) {
            TradeSdk.page = url;
            TradeSdk.callback = callback;
            // Nothing is opened; the test below drives the callback itself.
            return 0;
        }
    }

    @Test
    public void aTradeOnTheDetailPagePostsItsResult() throws Exception {
        StubServer server = AppHost.startServer();
        AppHost.grantPermissions();
        ActivityController<AtEntry> entry = AppHost.launch();
        String title = "夏季新款雪纺连衣裙 女";
        // Waits until the list shows the item, since a click before that finds nothing.
        assertTrue(AppHost.waitFor(() -> ProductListTest.shows(ProductListTest.page(entry.get(), 0, 0), title)));
        ProductDetailTest.clickItem(entry.get(), title, R.id.layout_root_content);
        // The page handed to the SDK is the item's detail URL, built from its goodsId.
        assertEquals("https://h5.m.taobao.com/awp/core/detail.htm?id=520000112233", TradeSdk.page);

        // as the SDK would: a failed trade (nothing to post), then a paid one
        TradeSdk.callback.onFailure(-1, "closed");
        AlibcTradeResult result = new AlibcTradeResult();
        result.payResult = new AlibcTradeResult.PayResult();
        result.payResult.paySuccessOrders = List.of("order_1");
        TradeSdk.callback.onTradeSuccess(result);
        assertTrue(AppHost.waitFor(() -> !server.recorded("putBuyResult").isEmpty()));
        // After the first post arrives, 300 ms more lets any second post be recorded. The count
        // then shows the failure posted nothing.
        Thread.sleep(300);
        List<String> posts = server.recorded("putBuyResult");
        assertEquals(1, posts.size());
        // pid is the item's catalog pid, source_id its sid (goodsId)
        for (String part : new String[] {"\"pid\":\"501\"", "\"source_id\":\"520000112233\"",
                "\"isSuccess\":true", "\"paySuccessOrders\":", "order_1"}) {
            // The post body is the failure message, so a miss shows what was sent.
            assertTrue(posts.get(0), posts.get(0).contains(part));
        }
        entry.destroy();
        server.stop();
    }
}
