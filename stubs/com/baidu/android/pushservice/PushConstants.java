// Stand-in for the push SDK, which can't be had: the constants the app passes to PushManager.
package com.baidu.android.pushservice;

public class PushConstants {
    public static final int LOGIN_TYPE_API_KEY = 0;
}
