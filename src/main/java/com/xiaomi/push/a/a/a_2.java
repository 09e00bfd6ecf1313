/*
 * Broadcast receiver that passes each received intent, together with its context, to the callback
 * given at construction, and ignores it when that callback is null.
 */
package com.xiaomi.push.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.push.cj;

public class a_2 extends BroadcastReceiver {
    private cj a;

    public a_2(cj callback) {
        a = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (a != null) {
            a.a(context, intent);
        }
    }
}
