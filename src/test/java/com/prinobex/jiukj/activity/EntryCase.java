package com.prinobex.jiukj.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
        return intent != null && intent.getComponent().getClassName().equals(AtShare.class.getName())
                && intent.getBooleanExtra("NAME_SHARE_APP", false);
    }

    /** The first shown TextView under root with exactly this text, or null. */
    static View find(View root, CharSequence text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.toString().equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Clicks what the user taps to hit this text: the nearest ancestor with a click listener. */
    static void clickText(View root, CharSequence text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppHost.idleFor(500);
    }
}
