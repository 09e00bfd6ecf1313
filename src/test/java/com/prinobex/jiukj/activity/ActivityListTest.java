/*
 * Drives AtActivity against the stub server, which each test gets fresh from setUp and stops in
 * tearDown. The first test builds the activity from an intent, as the app's list and tile taps do.
 * It checks the shown products, the single banner's web link, and that a pull sends a second
 * checkActList request. The second test reaches the same screen from the main screen's first
 * banner. It checks that tapping a product opens its detail URL and that an upTjClick is recorded
 * for it.
 */
package com.prinobex.jiukj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.prinobex.jiukj.AppHost;
import com.prinobex.jiukj.R;
import com.prinobex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 8: the activity list a banner or tile of the activity kind opens. */
@RunWith(RobolectricTestRunner.class)
public class ActivityListTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.grantPermissions();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void activityListShowsItsProductsAndBannerAndRefreshesOnPull() {
        // As ProductListFragment.openItem and AtCateGrid's tile build it for activity 7
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtActivity.class)
                .putExtra("NAME_ID", 7).putExtra("NAME_TITLE", "夏日清凉专场");
        AtActivity at = Robolectric.buildActivity(AtActivity.class, intent).setup().get();
        View root = at.getWindow().getDecorView();
        // The list loads off the main thread, so waitFor idles the main looper until the title
        // shows; if it never shows within the time limit, waitFor returns false and the assertion
        // fails instead of hanging.
        assertTrue(AppHost.waitFor(() -> AppHost.visibleText(root).contains("桌面小风扇 USB")));
        String text = AppHost.visibleText(root);
        // The last check proves the list holds only this activity's products and no item from
        // another category.
        assertTrue(text, text.contains("夏日清凉专场") && text.contains("夏季新款雪纺连衣裙 女")
                && text.contains("10点上新") && !text.contains("帆布双肩包"));
        // The request body must end with the id from the intent's NAME_ID extra, so the activity
        // passes that id through to the server.
        assertTrue(server.recorded("checkActList").get(0).endsWith("\"id\":7}"));

        ViewPager banner = at.findViewById(R.id.viewpager_content);
        assertEquals(1, banner.getAdapter().getCount());
        banner.getChildAt(0).performClick();
        // Idling lets the work the click posts run before the started intent is read.
        AppHost.idleFor(10);
        Intent web = shadowOf(at).getNextStartedActivity();
        assertEquals(server.baseUrl() + "web/cool.html", web.getStringExtra("NAME_WEBURL"));

        AppHost.pull(at.findViewById(R.id.lView_active_list_products), 50);
        // A count of exactly two means the pull made one more load on top of the one at start.
        assertTrue(AppHost.waitFor(() -> server.recorded("checkActList").size() == 2));
    }

    @Test
    public void itemTapOpensItAsTheProductListsDo() {
        // The first banner of the 9 page opens activity 7.
        AtEntry entry = AppHost.launch().get();
        // page(entry, 0, 0) is the main screen's first list page; its banner view is only there
        // once that page has loaded.
        assertTrue(AppHost.waitFor(() -> ProductListTest.shows(ProductListTest.page(entry, 0, 0), "10点上新")));
        ViewPager banners = ProductListTest.page(entry, 0, 0).findViewById(R.id.viewpager_content);
        banners.getChildAt(0).performClick();
        AppHost.idleFor(10);
        Intent intent = shadowOf(entry).getNextStartedActivity();
        assertEquals(7, intent.getIntExtra("NAME_ID", 0));

        AtActivity at = Robolectric.buildActivity(AtActivity.class, intent).setup().get();
        View root = at.getWindow().getDecorView();
        assertTrue(AppHost.waitFor(() -> AppHost.visibleText(root).contains("桌面小风扇 USB")));
        AppHost.clickText(root, "桌面小风扇 USB");
        AppHost.idleFor(100);
        assertEquals("https://h5.m.taobao.com/awp/core/detail.htm?id=10001", shadowOf(at).getNextStartedActivity().getDataString());
        // upTjClick is sent from a background call, so the recorded bodies are polled rather than
        // read at once.
        assertTrue(AppHost.waitFor(() -> server.recorded("upTjClick").stream().anyMatch(b -> b.contains("\"pid\":\"513\""))));
    }
}
