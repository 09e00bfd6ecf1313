/*
 * Tests the settings screen's push switch. setUp sets the AppUtils statics to version 9 and the
 * xiaomi channel and clears the saved tags. It then idles until the pending push bind tags the
 * device with ver_9, and only afterwards builds AtSet. Tapping the switch twice turns push off and
 * back on. The device must then carry exactly three tags: the current version, the channel and a
 * minute-based group, with the same tags stored in the push_tags preference. A single tap must
 * instead broadcast an unbind to the push receiver and store pushType 0.
 */
package com.prinobex.jiukj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.prinobex.jiukj.AppBootstrap;
import com.prinobex.jiukj.R;
import com.prinobex.jiukj.prefs.AppSettings;
import com.prinobex.jiukj.thirds.BaiduPushMessageReceiver;
import com.prinobex.jiukj.utils.AppUtils;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The settings screen's push switch. The device's tags are read from the push stand-in's own
 * preferences file, as no push server exists here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AtSetPushTest {

    private Application app;
    private AtSet activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app started push at launch; bound now, it tags the device as version 9 of the
        // xiaomi channel did.
        AppUtils.versionCode = 9;
        AppUtils.channel = "xiaomi";
        // Clearing both tag fields makes the next bind work the tags out afresh from versionCode
        // and channel.
        AppSettings.getInstance().pushTags = null;
        AppSettings.getInstance().pendingTags = null;
        // Running the queued main-thread work lets the bind write the device's tags before they
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(deviceTags().toString(), deviceTags().contains("ver_9"));

        LocalData data = LocalData.listen(app);
        // listen is called before the activity is built and await after it, so the tests start
        // only once that wait returns.
        activity = Robolectric.buildActivity(AtSet.class).setup().get();
        data.await();
    }

    @After
    public void tearDown() {
        AppBootstrap.release();
    }

    private Set<String> deviceTags() {
        return new TreeSet<>(app.getSharedPreferences("baidu_push_stand_in", Context.MODE_PRIVATE)
                .getStringSet("tags", new HashSet<String>()));
    }

    private void tapPushSwitch() {
        View switcher = activity.findViewById(R.id.setting_chger_push_mode);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point inside the view make a tap that goes through the
        // switch's own touch handling.
        switcher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        switcher.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Idling runs whatever the tap posted before the next tap or assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchingPushBackOnTagsTheDeviceForThisVersionOnly() {
        // The group tag is named after the minute at bind time, and that minute can roll over
        // during the taps. For example, a start at the end of minute 59 may give either group_59
        // or group_0, so both readings are kept.
        int minuteBefore = Calendar.getInstance().get(Calendar.MINUTE);
        tapPushSwitch();
        tapPushSwitch();
        int minuteAfter = Calendar.getInstance().get(Calendar.MINUTE);

        String ver = "ver_" + AppUtils.versionCode;
        Set<String> tags = deviceTags();
        // This requires AppUtils.versionCode to read 10 after the taps, even though setUp set it
        // to 9. Because the size must be exactly three, the old ver_9 tag must be gone.
        assertEquals("ver_10", ver);
        assertEquals(tags.toString(), 3, tags.size());
        assertTrue(tags.toString(), tags.contains(ver));
        assertTrue(tags.toString(), tags.contains(AppUtils.channel));
        assertTrue(tags.toString(), tags.contains("group_" + minuteBefore) || tags.contains("group_" + minuteAfter));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // splitTags turns the stored comma-separated string back into tags, which must match the
        // device's set exactly.
        assertEquals(tags, new TreeSet<>(AppUtils.splitTags(prefs.getString("push_tags", null))));
        // The version tag must come first in the stored string.
        assertTrue(prefs.getString("push_tags", null).startsWith(ver + ","));
        // pushType 1 after two taps, against 0 after one tap in the other test.
        assertEquals(1, prefs.getInt("pushType", -1));
    }

    @Test
    public void switchingPushOffUnbinds() {
        tapPushSwitch();

        // The last broadcast sent is the one the single tap produced.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(BaiduPushMessageReceiver.class.getName(), last.getComponent().getClassName());
        assertEquals("unbind", last.getStringExtra("method"));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("pushType", -1));
    }
}
