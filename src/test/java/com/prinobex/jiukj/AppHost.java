package com.prinobex.jiukj;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinobex.jiukj.activity.AtEntry;
import com.prinobex.jiukj.prefs.AppSettings;
import com.prinobex.jiukj.prefs.PushStore;
import com.prinobex.jiukj.thirds.ShareConfig;
import com.prinobex.stubserver.StubServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: starts the server stand-in, points the app's serverUrl preference at it and
 * launches the app's launcher activity past its 1.8 s start.
 */
public final class AppHost {

    private AppHost() {
    }

    public static StubServer startServer() throws IOException {
        return startServer(new File(StubServer.DEFAULT_CATALOG));
    }

    /**
     * Starts the stand-in on this catalog, with the app's statics as a new process has them
     * (Robolectric clears preferences per test, but not the singletons).
     */
    public static StubServer startServer(File catalog) throws IOException {
        AppBootstrap.appContext = null; // may be another test's plain Application
        // Singletons are reset here because Robolectric gives each test fresh preferences but
        // keeps statics from earlier tests.
        AppBootstrap.release();
        // Each of these classes is emptied through its static field named "instance", so the next
        // getInstance() builds it anew. A missing field fails the test at once.
        for (Class<?> c : new Class<?>[] {AppSettings.class, ShareConfig.class}) {
            try {
                Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        PushStore.config = null;
        StubServer server = new StubServer(catalog).start(0);
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes at once, so the URL is in place before any activity is launched.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("serverUrl", server.baseUrl()).commit();
        return server;
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** Launches AtEntry as the launcher does and runs it past the delayed main screen. */
    public static ActivityController<AtEntry> launch() {
        ActivityController<AtEntry> controller = Robolectric.buildActivity(AtEntry.class).setup();
        // 1900 ms is just past the 1.8 s start, so the main screen is up when this returns.
        idleFor(1900);
        return controller;
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background threads (network, loaders) run, idling the main looper, until done. */
    public static boolean waitFor(BooleanSupplier done) {
        // Gives up after 10 s, and at once if interrupted, returning false; callers assert the
        // result.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Callbacks that background threads post to the main looper run only when it is idled,
            // so it is idled on every round.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                // The 20 ms pause lets network and loader threads make progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The text of every shown TextView under the view, one per line. */
    public static String visibleText(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // Invisible and gone views are skipped along with their whole subtree; empty texts add no
        // line.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** The first shown TextView under root with exactly this text, or null. */
    public static View findText(View root, CharSequence text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Compares plain strings, so styling on the shown text does not affect the match.
        if (root instanceof TextView && text.toString().equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = findText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Clicks what the user taps to hit this shown text: its nearest ancestor with a click listener. */
    public static void clickText(View root, CharSequence text) {
        View v = findText(root, text);
        if (v == null) {
            throw new AssertionError("no shown text: " + text);
        }
        // Climbs until a listener is found; if no ancestor has one, the walk ends in an exception,
        // not a silent miss.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** A downward pull on the view, as a finger makes it, starting at fromY. */
    public static void pull(View view, float fromY) {
        long t = SystemClock.uptimeMillis();
        // A down, two moves and an up, 20 ms apart at x = 100: first 30 px down, then 250 px in
        // all, far enough to count as a pull.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        float[] ys = {fromY, fromY + 30, fromY + 250, fromY + 250};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0);
            view.dispatchTouchEvent(e);
            // Events come from a pool, so each one is recycled once it has been dispatched.
            e.recycle();
        }
    }
}
