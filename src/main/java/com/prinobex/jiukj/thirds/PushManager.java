package com.prinobex.jiukj.thirds;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.android.pushservice.PushConstants;
import com.prinobex.jiukj.prefs.AppSettings;

/**
 * Starts and stops the push service. Binding reaches BaiduPushMessageReceiver.onBind, which brings
 * the device's tags up to date.
 */
public class PushManager {

    private static final String API_KEY = "YOUR_PUSH_API_KEY";

    /**
     * Starts push at launch unless the user switched it off in settings (pushType 0). The stored
     * value is read here because AppSettings may not be loaded yet.
     */
    public static void initPush(Context context) {
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored pushType wins; the in-memory AppSettings value is only the fallback when
        // nothing is stored. Any value but 1 leaves push off.
        if (prefer.getInt("pushType", AppSettings.getInstance().pushType) == 1) {
            startWork(context);
        }
    }

    /**
     * Called once the permissions asked for at launch are granted; starts push the same way.
     */
    public static void initPushAppContext(Context context) {
        // The application context is passed so the push service holds no activity.
        initPush(context.getApplicationContext());
    }

    public static void enablePush(Context context) {
        // Ignores the pushType setting; the caller decides.
        startWork(context);
    }

    public static void disablePush(Context context) {
        // Fully qualified because this class has the same simple name as the SDK's class.
        com.baidu.android.pushservice.PushManager.stopWork(context);
    }

    private static void startWork(Context context) {
        com.baidu.android.pushservice.PushManager.startWork(context, PushConstants.LOGIN_TYPE_API_KEY, API_KEY);
    }
}
