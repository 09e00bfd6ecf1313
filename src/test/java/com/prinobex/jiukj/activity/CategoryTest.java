/*
 * Covers the category grid and the category list against the stub server, which is started and
 * stopped for each test. The first test goes from the main screen's category button to AtCateGrid,
 * taps an icon, checks the list it opens and reloads it with a pull. The second builds the grid
 * directly and checks where two of its tiles lead. The last test stops the server so the list's
 * first load fails. It then starts a new server and points the settings at it before pulling to
 * load again.
 */
package com.prinobex.jiukj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 9: the category grid, its icons' product lists and its tiles; the list's retry. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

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

    private static Intent clickAndGetIntent(Activity at, String text) {
        // clickText clicks the nearest ancestor of the shown text that has a click listener. The
        // intent is read straight after with no idle, so the click must start the activity at
        // once.
        AppHost.clickText(at.getWindow().getDecorView(), text);
        return shadowOf(at).getNextStartedActivity();
    }

    @Test
    public void cateButtonOpensGridWhoseIconOpensTheCategoryList() {
        AtEntry entry = AppHost.launch().get();
        entry.findViewById(R.id.button_cate).performClick();
        Intent toGrid = shadowOf(entry).getNextStartedActivity();
        AtCateGrid grid = Robolectric.buildActivity(AtCateGrid.class, toGrid).setup().get();
        Intent toList = clickAndGetIntent(grid, "鞋包");
        // NAME_CATE carries the icon's category id, 3 here, which the list later sends to the
        // server.
        assertEquals(3, toList.getIntExtra("NAME_CATE", 0));

        AtCateContent list = Robolectric.buildActivity(AtCateContent.class, toList).setup().get();
        View root = list.getWindow().getDecorView();
        assertTrue(AppHost.waitFor(() -> AppHost.visibleText(root).contains("帆布双肩包 学生")));
        String text = AppHost.visibleText(root);
        // The list must show only this category's items, and a title with embedded quotes must
        // show as stored.
        assertTrue(text, text.contains("鞋包") && text.contains("真皮小白鞋 \"百搭款\"")
                && !text.contains("连衣裙"));
        // The first request body ends with the category id taken from the intent.
        assertTrue(server.recorded("checkCateData").get(0).endsWith("\"cate\":3}"));

        AppHost.pull(list.findViewById(R.id.lView_cate_content_products), 50);
        // A second recorded request means the pull made the list load again.
        assertTrue(AppHost.waitFor(() -> server.recorded("checkCateData").size() == 2));
    }

    @Test
    public void tilesFromCheckCateActOpenWebPageOrActivityList() {
        Intent toGrid = new Intent(RuntimeEnvironment.getApplication(), AtCateGrid.class);
        AtCateGrid grid = Robolectric.buildActivity(AtCateGrid.class, toGrid).setup().get();
        View root = grid.getWindow().getDecorView();
        assertTrue(AppHost.waitFor(() -> AppHost.visibleText(root).contains("签到领券")));

        Intent web = clickAndGetIntent(grid, "签到领券");
        assertEquals(AtWeb.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "web/sign.html", web.getStringExtra("NAME_WEBURL"));
        Intent act = clickAndGetIntent(grid, "爆款直降");
        assertEquals(AtActivity.class.getName(), act.getComponent().getClassName());
        assertEquals(8, act.getIntExtra("NAME_ID", 0));
        assertEquals("爆款直降", act.getStringExtra("NAME_TITLE"));
    }

    @Test
    public void failedLoadShowsRetryAndAPullLoadsOnceTheServerIsBack() throws Exception {
        // Stopping the server before the list is built makes its first load fail.
        server.stop();
        Intent toList = new Intent(RuntimeEnvironment.getApplication(), AtCateContent.class)
                .putExtra("NAME_TITLE", "女装").putExtra("NAME_CATE", 1);
        AtCateContent list = Robolectric.buildActivity(AtCateContent.class, toList).setup().get();
        View retry = list.findViewById(R.id.llay_cate_content_retry);
        assertTrue(AppHost.waitFor(() -> retry.getVisibility() == View.VISIBLE));
        // The failure shows a network-error toast along with the retry view.
        assertEquals(list.getString(R.string.si_net_error), ShadowToast.getTextOfLatestToast());

        server = AppHost.startServer();
        // startServer writes the new base URL to preferences, but the AppSettings instance's
        // serverUrl is also set so that the next load goes to this server.
        AppSettings.getInstance().serverUrl = server.baseUrl();
        AppHost.pull(list.findViewById(R.id.lView_cate_content_products), 50);
        View root = list.getWindow().getDecorView();
        assertTrue(AppHost.waitFor(() -> AppHost.visibleText(root).contains("夏季新款雪纺连衣裙 女")));
        // A successful load hides the retry view again.
        assertEquals(View.GONE, retry.getVisibility());
    }
}
