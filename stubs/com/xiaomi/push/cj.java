// Stand-in for the Xiaomi push SDK, which can't be had: the callback a_2 hands each broadcast to.
package com.xiaomi.push;

import android.content.Context;
import android.content.Intent;

public interface cj {

    void a(Context context, Intent intent);
}
