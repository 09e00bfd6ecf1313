package com.prinobex.jiukj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.prinobex.jiukj.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 6, share the app: on return to the main screen once the detail-open count reaches
 * shareAppClickTotal (once only). The personal center's tool is in PersonalCenterTest's tool walk,
 * the back-press entry is the first step of EntryBackTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAppTest extends EntryCase {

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
        // Gives the click time to start the detail screen before next() reads it.
        AppHost.idleFor(500);
        Intent detail = next();
        assertEquals(AtProductDetail.class.getName(), detail.getComponent().getClassName());

        // The detail screen runs its whole lifecycle between the main screen's stop and restart,
        // as going there and back would. That open takes the count from 4 to the total of 5.
        controller.pause().stop();
        Robolectric.buildActivity(AtProductDetail.class, detail).setup().pause().stop().destroy();
        controller.restart().start().resume();
        assertTrue(isShareApp(next()));

        // A second return offers nothing, because the share is offered once only.
        controller.pause().stop().restart().start().resume();
        assertNull(next());
    }
}
