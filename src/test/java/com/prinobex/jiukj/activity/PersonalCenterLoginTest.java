package com.prinobex.jiukj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.prinobex.jiukj.AppBootstrap;
import com.prinobex.jiukj.R;
import com.prinobex.jiukj.prefs.AppSettings;
import com.prinobex.jiukj.thirds.dialog.TradeHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The personal center's sign-in link, with the trade SDK's stand-in account. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PersonalCenterLoginTest {

    private Application app;
    private BaseActivity activity;
    private PersonalCenterFragment fragment;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LocalData data = LocalData.listen(app);
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        data.await();
        fragment = new PersonalCenterFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @After
    public void tearDown() {
        AppBootstrap.release();
    }

    private TextView loginText() {
        return (TextView) fragment.findView(R.id.personal_center_text_login);
    }

    @Test
    public void signingInShowsTheAccountAndSigningOutClearsIt() {
        loginText().performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(TradeHelper.isLoggedIn());
        assertEquals(app.getString(R.string.si_login_success), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.si_logout), loginText().getText().toString());
        assertEquals(View.GONE, fragment.findView(R.id.personal_center_text_reg).getVisibility());
        assertEquals(AlibcLogin.getInstance().getSession().openId, AppSettings.getInstance().channel);

        loginText().performClick();
        activity.currentDialog.findViewById(R.id.dialog_download_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(TradeHelper.isLoggedIn());
        assertEquals(app.getString(R.string.si_logout_success), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.si_login), loginText().getText().toString());
        assertEquals(View.VISIBLE, fragment.findView(R.id.personal_center_text_reg).getVisibility());
    }
}
