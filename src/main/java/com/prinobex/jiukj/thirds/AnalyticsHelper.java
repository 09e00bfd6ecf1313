package com.prinobex.jiukj.thirds;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the analytics SDK (TalkingData), which can't be had: nothing is sent anywhere.
 * Each call is logged and kept in {@link #received} as "method argument", for example
 * "trackEvent ed_share_app_qq".
 */
public class AnalyticsHelper {

    private static final String TAG = "AnalyticsHelper";

    /**
     * Synchronized so calls from any thread can add; iterating it still needs a lock on the list.
     */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public static void initTalkingData(Context context) {
        // Needs a non-null context.
        keep("initTalkingData " + context.getPackageName());
    }

    public static void initWithActivity(Activity activity) {
        keep("initWithActivity " + activity.getClass().getSimpleName());
    }

    public static void trackEvent(Context context, String eventId) {
        keep("trackEvent " + eventId);
    }

    public static void pauseStats(Context context) {
        // The class name shows which screen paused or resumed.
        keep("pauseStats " + context.getClass().getSimpleName());
    }

    public static void resumeStats(Context context) {
        keep("resumeStats " + context.getClass().getSimpleName());
    }

    /**
     * Nothing here trims the list, so it grows with every call.
     */
    private static void keep(String entry) {
        received.add(entry);
        Log.i(TAG, entry);
    }
}
