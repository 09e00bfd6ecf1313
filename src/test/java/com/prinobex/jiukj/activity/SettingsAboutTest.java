/*
 * Robolectric tests that reach the settings and about screens the way a user would: launch the
 * entry activity, click a cell in the personal center, then build the tool activity from the
 * Intent that click produced. Each test starts a stub server before anything else. tearDown
 * dereferences both fields, so every test assigns server, and openTool assigns entry. The cache
 * test seeds files under AppUtils.cacheDir and follows the label, the emptied directory and the
 * final toast. The about tests check the version and contact lines, and what the update check
 * shows: a dialog or a toast.
 */
package com.prinobex.jiukj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prinobex.jiukj.AppHost;
import com.prinobex.jiukj.R;
import com.prinobex.jiukj.utils.AppUtils;
import com.prinobex.stubserver.StubServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen's cache clearing and the about screen's version check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

    /**
     * Assigned first in each test, either on the default catalog or through UpdateTest.serverWith,
     * and stopped in tearDown.
     */
    private StubServer server;
    /**
     * Set by openTool from AppHost.launch. The tool activity that openTool builds afterwards has
     * its own controller, which is not kept, so tearDown does not destroy it.
     */
    private ActivityController<AtEntry> entry;

    @After
    public void tearDown() {
        entry.destroy();
        server.stop();
    }

    /** Starts the app and opens the personal center's tool cell as the app does. */
    private <T extends BaseActivity> T openTool(Class<T> cls, int cell) {
        AppHost.grantPermissions();
        entry = AppHost.launch();
        View pc = PersonalCenterTest.personalCenter(entry.get());
        // cell indexes the personal center's tool cells (2 gives AtSet and 4 gives AtAboutInfo
        // below). The Intent that the click yields is reused, so the built screen gets the extras
        // that real navigation adds.
        Intent intent = PersonalCenterTest.click(PersonalCenterTest.cell(pc, cell));
        // setup() runs create, start and resume, so the screen's views and anything started in
        // onCreate exist before the caller uses them.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(BaseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void clearCacheEmptiesTheCacheDirectoryThenSaysSo() throws Exception {
        server = AppHost.startServer();
        AtSet set = openTool(AtSet.class, 2);
        // A file inside a subdirectory and one at the top level check that clearing removes nested
        // content and the subdirectory itself.
        File dir = new File(AppUtils.cacheDir, "img");
        dir.mkdirs();
        File file = new File(dir, "g1001.png");
        Files.write(file.toPath(), new byte[100]);
        File top = new File(AppUtils.cacheDir, "top.tmp");
        Files.write(top.toPath(), new byte[10]);

        // The clearing label must show right after the click, but the done label appears only once
        // the clearing finishes, which is why the second check waits.
        set.findViewById(R.id.setting_rlay_clear_cache).performClick();
        assertEquals(set.getString(R.string.si_clearing), text(set, R.id.setting_text_clear_cache));
        String done = set.getString(R.string.si_clear_cache);
        assertTrue(AppHost.waitFor(() -> done.equals(text(set, R.id.setting_text_clear_cache))));

        // One combined check: if the nested file, its directory or the top-level file survives, it
        // fails.
        assertFalse(file.exists() || dir.exists() || top.exists());
        // After clearing, AppUtils.cacheDir must still equal the activity's own cache directory.
        assertEquals(set.getCacheDir(), AppUtils.cacheDir);
        assertEquals(set.getString(R.string.si_clear_finish), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsVersionAndContactAndCheckUpdateOffersTheUpdate() throws Exception {
        server = AppHost.startServer();
        AtAboutInfo about = openTool(AtAboutInfo.class, 4);
        assertEquals("当前版本：1.0.0", text(about, R.id.text_about_version));
        assertEquals("客服QQ：1000000001", text(about, R.id.text_kefu));
        // Remembers any dialog already raised by the launch's own version check, so the wait below
        // passes only on a newer dialog.
        AlertDialog atStart = ShadowAlertDialog.getLatestAlertDialog();
        // Drops the requests made at launch, so index 0 of the checkVer records is the click's
        // request.
        server.clearRecorded();

        about.findViewById(R.id.text_check_update).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != atStart));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本 1.2.0", shadowOf(dialog).getTitle().toString());
        assertEquals("1. 新增分类活动\n2. 修复已知问题", shadowOf(dialog).getMessage().toString());
        // The click's request reports the installed version as an unquoted number, "curver":10.
        assertTrue(server.recorded("checkVer").get(0).contains("\"curver\":10"));
    }

    @Test
    public void checkUpdateOnTheLatestVersionToastsSo() throws Exception {
        // Swaps the version row for one whose version matches the curver of 10 sent above, so the
        // check finds nothing newer.
        server = UpdateTest.serverWith("version\t", "version\t10\t1\tjiukj_v12\t-\t-");
        AtAboutInfo about = openTool(AtAboutInfo.class, 4);
        about.findViewById(R.id.text_check_update).performClick();
        String latest = about.getString(R.string.si_in_lastest_version);
        assertTrue(AppHost.waitFor(() -> latest.equals(ShadowToast.getTextOfLatestToast())));
        // No alert dialog at all, since the launch's check and the click's check both read the
        // same up-to-date row.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
