package com.prinobex.jiukj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.prinobex.jiukj.AppHost;
import com.prinobex.jiukj.R;
import com.prinobex.jiukj.thirds.ShareConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 6, share the app: from the personal center's tool, and on return to the main screen once
 * the detail-open count reaches shareAppClickTotal (once only). The back-press entry is the first
 * step of EntryBackTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAppTest extends EntryCase {

    @Test
    public void toolShareAppOpensAppShareScreen() {
        AppHost.grantPermissions();
        AtEntry entry = launch();
        entry.findViewById(R.id.entry_bottom_radio_pc).performClick();
        AppHost.idleFor(1000);
        AppHost.clickText(entry.getWindow().getDecorView(), entry.getString(R.string.si_share_app1));
        AppHost.idleFor(500);
        Intent intent = next();
        assertTrue(isShareApp(intent));

        AtShare share = Robolectric.buildActivity(AtShare.class, intent).setup().get();
        assertFalse(share.isFinishing());
        assertEquals(ShareConfig.getInstance().shareAppUiTitle,
                ((TextView) share.findViewById(R.id.text_share_title)).getText().toString());
        assertEquals(View.VISIBLE, share.findViewById(R.id.layout_share_qr).getVisibility());
        assertEquals(share.getString(R.string.si_share_app_refuse),
                ((TextView) share.findViewById(R.id.btn_share_cancel)).getText().toString());
    }

    @Test
    public void detailOpensReachingTotalOfferShareOnceOnReturn() {
        // Four detail opens counted on earlier runs; the stand-in's config sets the total to 5.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("shareAppClickCount", 4).commit();
        AppHost.grantPermissions();
        AtEntry entry = launch();
        View decor = entry.getWindow().getDecorView();
        assertTrue(AppHost.waitFor(() -> AppHost.findText(decor, "男士纯棉短袖T恤") != null));
        AppHost.clickText(decor, "男士纯棉短袖T恤");
        AppHost.idleFor(500);
        Intent detail = next();
        assertEquals(AtProductDetail.class.getName(), detail.getComponent().getClassName());

        controller.pause().stop();
        Robolectric.buildActivity(AtProductDetail.class, detail).setup().pause().stop().destroy();
        controller.restart().start().resume();
        assertTrue(isShareApp(next()));

        controller.pause().stop().restart().start().resume();
        assertNull(next());
    }
}
