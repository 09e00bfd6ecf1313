/*
 * Checks PushManager.enablePush on the application. The first call, with no saved tags, must give
 * the device a version tag. A second call on the same versionCode must add exactly one broadcast,
 * with method bind, and leave the tags unchanged.
 */
package com.prinobex.jiukj.thirds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.prinobex.jiukj.prefs.AppSettings;
import com.prinobex.jiukj.utils.AppUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * enablePush is what AtSet's push switch calls (see AtSetPushTest). The device's tags are read
 * from the push stand-in's own preferences file, as no push server exists here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class PushManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A sorted copy gives the assertion message a stable order.
     */
    private Set<String> deviceTags() {
        return new TreeSet<>(app.getSharedPreferences("baidu_push_stand_in", Context.MODE_PRIVATE)
                .getStringSet("tags", new HashSet<String>()));
    }

    private void enable() {
        PushManager.enablePush(app);
        // Runs whatever enablePush posted to the main looper before the results are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void enablingAgainOnTheSameVersionOnlyBinds() {
        // With no saved tags, the first enable tags the device from versionCode 30, so ver_30 must
        // be among the tags.
        AppSettings.getInstance().pushTags = null;
        AppUtils.versionCode = 30;
        AppUtils.channel = "huawei";
        enable();
        Set<String> before = deviceTags();
        assertTrue(before.toString(), before.contains("ver_30"));
        int sent = shadowOf(app).getBroadcastIntents().size();

        enable();

        List<Intent> all = shadowOf(app).getBroadcastIntents();
        assertEquals(sent + 1, all.size());
        assertEquals("bind", all.get(sent).getStringExtra("method"));
        assertEquals(before, deviceTags());
    }
}
