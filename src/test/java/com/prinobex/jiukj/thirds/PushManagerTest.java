package com.prinobex.jiukj.thirds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.prinobex.jiukj.prefs.AppSettings;
import com.prinobex.jiukj.utils.AppUtils;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * enablePush and disablePush are what AtSet's push switch calls. The device's tags are read from
 * the push stand-in's own preferences file, as no push server exists here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class PushManagerTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppSettings.getInstance().pushTags = null;
        AppSettings.getInstance().pendingTags = null;
    }

    private Set<String> deviceTags() {
        return new TreeSet<>(app.getSharedPreferences("baidu_push_stand_in", Context.MODE_PRIVATE)
                .getStringSet("tags", new HashSet<String>()));
    }

    /** Enables push and lets every broadcast run; returns the minutes the bind may have seen. */
    private Set<Integer> enable() {
        Set<Integer> minutes = new HashSet<>();
        minutes.add(Calendar.getInstance().get(Calendar.MINUTE));
        PushManager.enablePush(app);
        shadowOf(Looper.getMainLooper()).idle();
        minutes.add(Calendar.getInstance().get(Calendar.MINUTE));
        return minutes;
    }

    private void assertTags(Set<Integer> minutes, String ver, String channel, Set<String> tags) {
        assertEquals(3, tags.size());
        assertTrue(tags.toString(), tags.contains(ver));
        assertTrue(tags.toString(), tags.contains(channel));
        boolean group = false;
        for (int minute : minutes) {
            group |= tags.contains("group_" + minute);
        }
        assertTrue(tags.toString(), group);
    }

    @Test
    public void enablingTagsTheDeviceForThisVersionAndDeletesStaleTags() {
        AppUtils.versionCode = 22;
        AppUtils.channel = "xiaomi";
        assertTags(enable(), "ver_22", "xiaomi", deviceTags());

        AppUtils.versionCode = 23;
        AppUtils.channel = "baidu";
        Set<Integer> minutes = enable();

        Set<String> tags = deviceTags();
        assertTags(minutes, "ver_23", "baidu", tags);
        String saved = PreferenceManager.getDefaultSharedPreferences(app).getString("push_tags", null);
        assertEquals(tags, new TreeSet<>(AppUtils.splitTags(saved)));
        assertTrue(saved, saved.startsWith("ver_23,"));
        assertNull(AppSettings.getInstance().pendingTags);
    }

    @Test
    public void enablingAgainOnTheSameVersionOnlyBinds() {
        AppUtils.versionCode = 30;
        AppUtils.channel = "huawei";
        enable();
        Set<String> before = deviceTags();
        int sent = shadowOf(app).getBroadcastIntents().size();

        enable();

        List<Intent> all = shadowOf(app).getBroadcastIntents();
        assertEquals(sent + 1, all.size());
        assertEquals("bind", all.get(sent).getStringExtra("method"));
        assertEquals(before, deviceTags());
    }

    @Test
    public void disablingUnbinds() {
        AppUtils.versionCode = 31;
        AppUtils.channel = "other";
        enable();

        PushManager.disablePush(app);
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(BaiduPushMessageReceiver.class.getName(), last.getComponent().getClassName());
        assertEquals("unbind", last.getStringExtra("method"));
    }
}
