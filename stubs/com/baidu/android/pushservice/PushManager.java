// Stand-in for the push SDK, which can't be had: no push server is reached. The device's tags are
// kept in a SharedPreferences file of this stand-in, and each call answers at once with an explicit
// broadcast ("com.baidu.android.pushservice.action.RECEIVE") to the app's receivers for that
// action, which FrontiaPushMessageReceiver hands to its onBind, onUnbind, onSetTags, onDelTags and
// onListTags.
package com.baidu.android.pushservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class PushManager {
    private static final String ACTION = "com.baidu.android.pushservice.action.RECEIVE";
    private static final String PREFS = "baidu_push_stand_in";
    private static int requestCount = 0;

    /**
     * loginType and apiKey are ignored, so any key binds here. The real service checks the key
     * with its server.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences prefs = prefs(context);
        String userId = prefs.getString("user_id", null);
        String channelId = prefs.getString("channel_id", null);
        if (userId == null || channelId == null) {
            userId = UUID.randomUUID().toString();
            channelId = UUID.randomUUID().toString();
            prefs.edit().putString("user_id", userId).putString("channel_id", channelId).commit();
        }
        Intent intent = result("bind");
        intent.putExtra("app_id", "stand_in_app_id");
        intent.putExtra("user_id", userId);
        intent.putExtra("channel_id", channelId);
        send(context, intent);
    }

    public static void stopWork(Context context) {
        send(context, result("unbind"));
    }

    public static void setTags(Context context, List<String> tags) {
        Set<String> all = readTags(context);
        all.addAll(tags);
        prefs(context).edit().putStringSet("tags", all).commit();
        Intent intent = result("set_tags");
        intent.putStringArrayListExtra("success_tags", new ArrayList<>(tags));
        // Every requested tag is reported as set, and fail_tags is always empty, whatever the tags
        // are.
        intent.putStringArrayListExtra("fail_tags", new ArrayList<String>());
        send(context, intent);
    }

    public static void delTags(Context context, List<String> tags) {
        Set<String> all = readTags(context);
        all.removeAll(tags);
        prefs(context).edit().putStringSet("tags", all).commit();
        Intent intent = result("del_tags");
        intent.putStringArrayListExtra("success_tags", new ArrayList<>(tags));
        intent.putStringArrayListExtra("fail_tags", new ArrayList<String>());
        send(context, intent);
    }

    public static void listTags(Context context) {
        Intent intent = result("list_tags");
        intent.putStringArrayListExtra("tags", new ArrayList<>(readTags(context)));
        send(context, intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Set<String> readTags(Context context) {
        return new TreeSet<>(prefs(context).getStringSet("tags", new TreeSet<String>()));
    }

    private static synchronized Intent result(String method) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("method", method);
        // error_code is always 0 here, so receivers never see the failed calls that the real
        // service can report.
        intent.putExtra("error_code", 0);
        intent.putExtra("request_id", String.valueOf(++requestCount));
        return intent;
    }

    private static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        for (ResolveInfo info : receivers) {
            Intent one = new Intent(intent);
            one.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            context.sendBroadcast(one);
        }
    }
}
