package com.prinobex.jiukj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.prinobex.jiukj.AppHost;
import com.prinobex.jiukj.R;
import com.prinobex.jiukj.prefs.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 14 (and job 6's back-press entry): back on the main screen offers the app share once, then
 * the comment dialog once (yes opens the market page), then the exit dialog (yes leaves).
 */
@RunWith(RobolectricTestRunner.class)
public class EntryBackTest extends EntryCase {

    /**
     * The id has to belong to a TextView in the dialog.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void backOffersShareThenCommentThenExit() {
        // Seven earlier runs; the stand-in's config asks for sharing after 3 and a comment after 7.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("runTime_v20", 7).commit();
        AppHost.grantPermissions();
        AtEntry entry = launch();
        assertTrue(AppHost.waitFor(() -> AppSettings.getInstance().cfgVer == 3));

        // The first back offers the app share.
        entry.onBackPressed();
        assertTrue(isShareApp(next()));

        // The second back shows the comment dialog.
        entry.onBackPressed();
        Dialog comment = ShadowDialog.getLatestDialog();
        assertTrue(comment.isShowing());
        assertEquals("喜欢我们就给个好评吧！", text(comment, R.id.dlg_title_text));
        comment.findViewById(R.id.dlg_btn_yes).performClick();
        Intent market = next();
        assertEquals("market://details?id=com.prinobex.jiukj", market.getDataString());
        // Choosing yes both opens the market page and dismisses the dialog.
        assertFalse(comment.isShowing());

        // The third back asks to exit; the screen stays open until yes is chosen.
        entry.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(entry.getString(R.string.si_exit_confirm, entry.getString(R.string.app_name)),
                text(exit, R.id.dialog_title_text));
        assertFalse(entry.isFinishing());
        exit.findViewById(R.id.dialog_update_yes).performClick();
        assertTrue(entry.isFinishing());
    }
}
