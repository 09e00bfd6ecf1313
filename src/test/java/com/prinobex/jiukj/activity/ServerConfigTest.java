/*
 * Starts the app against a server whose version check answers with a config block. It checks that
 * the app sent its old config version, then saved the new one and every field into the default
 * preferences, with push settings in a separate file. It then checks that the personal center uses
 * the saved values, through the register link's URL and the share screen's title. tearDown expects
 * both fields to have been set by the test.
 */
package com.prinobex.jiukj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.prinobex.jiukj.AppHost;
import com.prinobex.jiukj.R;
import com.prinobex.stubserver.StubServer;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The server's configuration, sent with the start's version check. */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {

    private StubServer server;
    private ActivityController<AtEntry> entry;

    @After
    public void tearDown() {
        entry.destroy();
        server.stop();
    }

    @Test
    public void aNewerConfigFromTheStartIsUsedAndSaved() throws Exception {
        server = UpdateTest.serverWith("config\tcatName", "config\tcatName\ta\t今日|精选|大牌|超值");
        AppHost.grantPermissions();
        entry = AppHost.launch();
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        SharedPreferences push = app.getSharedPreferences("push_data", Context.MODE_PRIVATE);
        // push settings are saved last
        assertTrue(AppHost.waitFor(() -> push.getInt("endTime", 0) == 21));
        assertEquals(3, prefs.getInt("cfgVer", 0));
        // The check went out with conf 0, and the response raised the saved version to 3.
        assertTrue(server.recorded("checkVer").get(0).contains("\"conf\":0"));

        String base = server.baseUrl();
        // The four tab titles come from one "|"-separated field and are joined here to compare
        // them in one assert.
        assertEquals("今日精选大牌超值", prefs.getString("tabTitle9", "") + prefs.getString("tabTitle19", "")
                + prefs.getString("tabTitle29", "") + prefs.getString("tabTitleChao", ""));
        assertEquals(base + "web/share.html", prefs.getString("shareUrl", null));
        // serverUrl now names this server's base URL.
        assertEquals(base, prefs.getString("serverUrl", null));
        assertEquals("喜欢我们就给个好评吧！", prefs.getString("commentNotice", null));
        assertEquals(7, prefs.getInt("commentTime", 0));
        assertEquals("仅售<price>元，全场包邮", prefs.getString("shareWxContent", null));
        assertEquals(3, prefs.getInt("shareAppTime", 0));
        assertEquals("今日上新", push.getString("pushTitle", null));

        // The personal center helpers show that the saved register URL and share title are the
        // values used.
        View pc = PersonalCenterTest.personalCenter(entry.get());
        assertEquals(base + "web/tb_reg.html", PersonalCenterTest.click(
                pc.findViewById(R.id.personal_center_text_reg)).getStringExtra("NAME_WEBURL"));
        AtShare share = Robolectric.buildActivity(AtShare.class,
                PersonalCenterTest.click(PersonalCenterTest.cell(pc, 1))).setup().get();
        assertEquals("推荐一个省钱神器", ((TextView) share.findViewById(R.id.text_share_title)).getText().toString());
    }
}
