/*
 * Base for the main-screen tests. fresh() starts the stub server before each test, and launch()
 * keeps the controller so close() can pause, stop and destroy the activity. close() then stops the
 * server and clears AnalyticsHelper's received list. next() reads the next intent the main
 * activity started.
 */
package com.prinobex.jiukj.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prinobex.jiukj.AppHost;
import com.prinobex.jiukj.thirds.AnalyticsHelper;
import com.prinobex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

/** Shared set-up of the main-screen tests: fresh singletons and stand-in, the launched app. */
abstract class EntryCase {
    StubServer server;
    ActivityController<AtEntry> controller;

    @Before
    public void fresh() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void close() {
        // The controller is null when a test never called launch, so there is nothing to tear
        // down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        AnalyticsHelper.received.clear();
    }

    AtEntry launch() {
        controller = AppHost.launch();
        return controller.get();
    }

    Intent next() {
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    static boolean isShareApp(Intent intent) {
        // True only for an intent aimed at AtShare with NAME_SHARE_APP set; a null intent, meaning
        // nothing was started, gives false.
        return intent != null && intent.getComponent().getClassName().equals(AtShare.class.getName())
                && intent.getBooleanExtra("NAME_SHARE_APP", false);
    }
}
