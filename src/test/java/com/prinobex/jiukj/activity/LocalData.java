package com.prinobex.jiukj.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.prinobex.jiukj.AppBootstrap;

/**
 * Screens start AppBootstrap, whose thread reads the channel and version and ends with the
 * "loadlocaldata.finish" broadcast. Tests wait for it so that thread is done before they act.
 */
final class LocalData {

    /**
     * Set by the receiver on the main looper and read by await().
     */
    private final boolean[] loaded = {false};

    private LocalData() {
    }

    /** Lets AppBootstrap start afresh on the next screen, then listens for its end. */
    static LocalData listen(Context app) {
        AppBootstrap.release();
        final LocalData data = new LocalData();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                data.loaded[0] = true;
            }
        }, new IntentFilter("com.prinobex.jiukj.loadlocaldata.finish"), Context.RECEIVER_NOT_EXPORTED);
        return data;
    }

    void await() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Gives up after 10 s with a failed assertion.
        while (!loaded[0]) {
            assertTrue("local data never finished loading", System.currentTimeMillis() < end);
            // The finish broadcast is delivered on the main looper, so it must run for loaded[0]
            // to turn true.
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives the bootstrap thread time to run between idles.
            Thread.sleep(20);
        }
        // One more idle runs whatever the finish broadcast queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
