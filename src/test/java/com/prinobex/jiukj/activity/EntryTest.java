/*
 * Covers app start: the application's setup of push, analytics and the trade SDK; the entry screen
 * loading local data and switching to the four-tab layout after a delay; and the version check it
 * posts to the server. It also covers the rule that the permission screen opens on only three of
 * four launches without permissions, and then runs that screen itself. Both tests use controller,
 * next() and server from EntryCase; next() is read as the Intent of the next started activity, or
 * null.
 */
package com.prinobex.jiukj.activity;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.prinobex.jiukj.AppHost;
import com.prinobex.jiukj.R;
import com.prinobex.jiukj.thirds.AnalyticsHelper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1, the start, and its rule: the permission screen opens at most three times. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest extends EntryCase {

    @Test
    public void startShowsFourTabsAfterLoadingAndChecksVersion() {
        Application app = RuntimeEnvironment.getApplication();
        // AppCommon.onCreate: push bound (the push stand-in keeps the ids it gave), analytics, trade SDK.
        assertNotNull(app.getSharedPreferences("baidu_push_stand_in", 0).getString("channel_id", null));
        // AnalyticsHelper records its calls as strings; this one shows that analytics setup ran
        // with the app's package name.
        assertTrue(AnalyticsHelper.received.contains("initTalkingData com.prinobex.jiukj"));
        assertNotNull(AlibcTradeSDK.initState);

        AppHost.grantPermissions();
        controller = Robolectric.buildActivity(AtEntry.class).setup();
        AtEntry entry = controller.get();
        // With permissions granted, launch starts no other screen.
        assertNull(next());
        // Waits for the broadcast that ends local-data loading, so the timing below starts after
        // the bootstrap thread is done.
        assertTrue(AppHost.waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.prinobex.jiukj.loadlocaldata.finish".equals(i.getAction()))));
        View decor = entry.getWindow().getDecorView();
        // The tab layout is still absent at 1700 ms and present by 1900 ms, so the switch falls
        // between them. Moving that delay breaks these asserts.
        AppHost.idleFor(1700);
        assertNull(decor.findViewById(R.id.main_view_pager));
        AppHost.idleFor(200);
        ViewPager pager = decor.findViewById(R.id.main_view_pager);
        // Four pages, one for each bottom radio whose text is checked next.
        assertEquals(4, pager.getAdapter().getCount());
        for (int id : new int[] {R.string.si_9, R.string.si_hot, R.string.si_jbp, R.string.si_personal_center}) {
            assertNotNull(AppHost.findText(decor.findViewById(R.id.entry_bottom_radiogroup), entry.getString(id)));
        }
        // The check reaches the stand-in only through the serverUrl the loaded settings hold.
        assertTrue(AppHost.waitFor(() -> !server.recorded("checkVer").isEmpty()));
        // The first check body must carry curver 10, the same version code that appears as vc=10
        // in the help link.
        assertTrue(server.recorded("checkVer").get(0).contains("\"curver\":10"));
    }

    @Test
    public void permissionScreenOpensAtMostThreeTimes() {
        // Keeps the first permission-screen Intent, so the screen can be built from it later.
        Intent first = null;
        int opened = 0;
        // Four launches with no permissions granted, each torn down before the next. Only three
        // may open the screen, so the launch count has to outlive the activity instances.
        for (int run = 0; run < 4; run++) {
            controller = Robolectric.buildActivity(AtEntry.class).setup();
            Intent intent = next();
            if (intent != null && intent.getComponent().getClassName().equals(AtPermission.class.getName())) {
                opened++;
                first = first == null ? intent : first;
            }
            controller.pause().stop().destroy();
        }
        controller = null;
        assertEquals(3, opened);

        AtPermission screen = Robolectric.buildActivity(AtPermission.class, first).setup().get();
        // The screen asks at setup for storage and phone state, in that order.
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE), Arrays.asList(asked));
        // Request code 1 with both permissions granted must finish the screen.
        screen.onRequestPermissionsResult(1, asked, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());

        // granted before the screen came up: nothing is asked and it closes
        AppHost.grantPermissions();
        // Built from the same Intent with permissions already granted, the screen finishes during
        // setup without asking.
        assertTrue(Robolectric.buildActivity(AtPermission.class, first).setup().get().isFinishing());
    }
}
