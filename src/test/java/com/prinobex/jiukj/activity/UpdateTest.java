/*
 * Robolectric tests of the update dialog raised by the entry screen's launch-time version check,
 * each run on a stub server whose catalog rows serverWith swaps. Accepting the dialog downloads
 * the APK, with each GET recorded by the server, then starts an install Intent. Cancelling the
 * progress dialog must end with no error toast and no started activity. Refusing a forced update
 * finishes the entry activity. serverWith is package-visible because SettingsAboutTest also uses
 * it.
 */
package com.prinobex.jiukj.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.prinobex.jiukj.AppHost;
import com.prinobex.jiukj.R;
import com.prinobex.jiukj.utils.AppUtils;
import com.prinobex.stubserver.StubServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The update offered at the start: download in three ranged parts then install; forced exit. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private StubServer server;
    private ActivityController<AtEntry> entry;

    @After
    public void tearDown() {
        entry.destroy();
        server.stop();
    }

    /** The stand-in on a copy of its catalog where the row starting with prefix is row. */
    static StubServer serverWith(String prefix, String row) throws IOException {
        // Copies the catalog to a temp file so the default one on disk is not changed. Every line
        // starting with prefix is replaced by row, not just the first, and all other lines keep
        // their order. For example, "apk\t" with "apk\tjiukj_v12\t61442" changes only the apk
        // line.
        Path catalog = Files.createTempFile("catalog", ".tsv");
        Files.write(catalog, Files.readAllLines(Paths.get(StubServer.DEFAULT_CATALOG)).stream()
                .map(l -> l.startsWith(prefix) ? row : l).collect(Collectors.toList()));
        // The server runs on the copy; the temp file is not deleted here.
        return AppHost.startServer(catalog.toFile());
    }

    /** Launches the app and waits for the update dialog its start's version check shows. */
    private AlertDialog startAndWaitForUpdateDialog() {
        AppHost.grantPermissions();
        entry = AppHost.launch();
        // Any alert dialog satisfies the wait, so the update dialog must be the first alert that
        // the launch shows.
        assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void yesDownloadsTheApkInThreeRangesThenOpensTheInstaller() throws Exception {
        // a size three does not divide: thirds of 20481 bytes, the last one short, so 1024-byte
        // reads end a byte before each segment's end
        server = serverWith("apk\t", "apk\tjiukj_v12\t61442");
        // Makes canRequestPackageInstalls() return true for the app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        AlertDialog dialog = startAndWaitForUpdateDialog();
        assertEquals("发现新版本 1.2.0", shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's work show the ProgressDialog before it is fetched as the latest dialog.
        AppHost.idleFor(100);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // A one-element array lets the lambda store the Intent it polls for, since a lambda may
        // capture only effectively final locals.
        Intent[] install = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (install[0] = shadowOf(entry.get()).getNextStartedActivity()) != null));

        assertEquals(100, progress.getProgress());
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("com.prinobex.jiukj.filepro", install[0].getData().getAuthority());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(AppUtils.downloadDir, "九块九_Ver12.apk");
        assertTrue(install[0].getData().getPath().endsWith(apk.getName()));
        // The saved file must match, byte for byte, the content the server derives from the name
        // and size, so a missing, repeated or overlapping range fails here.
        assertArrayEquals(StubServer.apkBytes("jiukj_v12", 61442), Files.readAllBytes(apk.toPath()));
        List<String> gets = server.recorded("jiukj_v12.apk");
        // The first request, sent without a Range header, is recorded as "GET -". The three ranged
        // GETs after it are compared as a set because the parts may arrive in any order.
        assertEquals("GET -", gets.get(0));
        assertEquals(Set.of("GET bytes=0-20480", "GET bytes=20481-40961", "GET bytes=40962-61442"),
                new HashSet<>(gets.subList(1, gets.size())));
    }

    @Test
    public void cancellingTheDownloadShowsNoFailure() throws Exception {
        // A 20000000-byte apk keeps the transfer running long enough for the posted cancel to land
        // mid-download.
        server = serverWith("apk\t", "apk\tjiukj_v12\t20000000");
        startAndWaitForUpdateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // cancel as soon as the download has started
        new Handler(Looper.getMainLooper()).post(() -> ((ProgressDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
        // Running the main looper performs the posted cancel click right after the download has
        // begun.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(2000); // the task's thread winds down
        AppHost.idleFor(100);

        // A cancelled download must not be reported as a network error, and must not go on to
        // start the installer.
        assertFalse(ShadowToast.showedToast(entry.get().getString(R.string.si_net_error)));
        assertNull(shadowOf(entry.get()).getNextStartedActivity());
    }

    @Test
    public void refusingAForcedUpdateLeavesTheApp() throws Exception {
        // Unlike the default, this version row makes the check offer a forced update, which the
        // dialog title reflects.
        server = serverWith("version\t", "version\t12\t2\tjiukj_v12\t-\t-");
        AlertDialog dialog = startAndWaitForUpdateDialog();
        assertEquals("发现新版本，请升级后继续使用", shadowOf(dialog).getTitle().toString());

        // Declining a forced update finishes the entry activity, leaving the app.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idleFor(100);
        assertTrue(entry.get().isFinishing());
    }
}
