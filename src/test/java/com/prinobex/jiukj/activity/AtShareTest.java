package com.prinobex.jiukj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.GridView;

import com.prinobex.jiukj.AppBootstrap;
import com.prinobex.jiukj.R;
import com.prinobex.jiukj.thirds.ShareConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Sharing the app: grid positions 1 QQ friend, 2 WeChat Moments, 3 WeChat friend. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AtShareTest {

    private Application app;
    private AtShare activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LocalData data = LocalData.listen(app);
        Intent intent = new Intent(app, AtShare.class).putExtra("NAME_SHARE_APP", true);
        activity = Robolectric.buildActivity(AtShare.class, intent).setup().get();
        data.await();
    }

    @After
    public void tearDown() {
        AppBootstrap.release();
    }

    private void choose(int position) {
        GridView grid = activity.findViewById(R.id.gridview_platform);
        grid.performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void qqWithoutTheQQAppCloses() {
        choose(1);

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void qqWithTheQQAppSendsTheShareToIt() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);

        choose(1);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals("text/plain", sent.getType());
        assertEquals(ShareConfig.getInstance().shareAppQQTitle, sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(ShareConfig.getInstance().shareAppQQContent
                + "\nhttp://a.app.qq.com/o/simple.jsp?pkgname=com.prinobex.jiukj",
                sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weChatFriendWithoutWeChatToastsTheFailure() {
        choose(3);

        assertEquals(app.getString(R.string.si_share_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weChatMomentsWithoutWeChatToastsTheFailure() {
        choose(2);

        assertEquals(app.getString(R.string.si_share_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
