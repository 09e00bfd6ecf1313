package com.prinobex.jiukj.thirds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class QQShareHelperTest {

    private Activity activity;
    private final List<Integer> messages = new ArrayList<>();
    private QQShareHelper helper;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        helper = new QQShareHelper(activity, handler);
    }

    private void installQQ() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void withoutQQNothingStartsAndTheHandlerHears54() {
        helper.shareToQQ("Title", "Content", "https://example.com/s", "https://example.com/i.png");
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(List.of(54), messages);
    }

    @Test
    public void qzoneSendsTheCommentBeforeTheContent() {
        installQQ();

        helper.shareToQZone("Title", "Comment", "Content", "https://example.com/s", null);
        shadowOf(Looper.getMainLooper()).idle();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Comment\nContent\nhttps://example.com/s", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(List.of(51), messages);
    }

    @Test
    public void afterResetTheHelperReportsNothing() {
        installQQ();
        QQShareHelper.reset();

        helper.shareToQQ("Title", "Content", "https://example.com/s", null);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(messages.isEmpty());
    }
}
