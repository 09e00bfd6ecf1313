package com.prinobex.jiukj.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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

/** No WeChat is installed here, so each share is answered at once as a failure. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class WXEntryActivityTest {

    private Activity activity;
    private final List<String> messages = new ArrayList<>();
    private Handler handler;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what + "/" + msg.arg1);
            }
        };
    }

    @Test
    public void friendShareWithoutWeChatAnswersFailure() {
        WXEntryActivity.shareToWxFriend(activity, "Title", "Content", null, "https://example.com/s", handler);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("57/0"), messages);
    }

    @Test
    public void circleShareWithoutWeChatAnswersFailure() {
        WXEntryActivity.shareToWxCircle(activity, "Title", "Content", null, "https://example.com/s", handler);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("57/0"), messages);
    }
}
