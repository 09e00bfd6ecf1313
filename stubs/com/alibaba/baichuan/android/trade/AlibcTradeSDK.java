// Stand-in for the trade SDK, which can't be had: init succeeds at once and sets initState;
// destory() keeps it, as the app calls it from screens it leaves while it goes on using the SDK.
package com.alibaba.baichuan.android.trade;

import android.app.Application;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {

    public static InitState initState = null;

    public static void asyncInit(Application application, AlibcTradeInitCallback callback) {
        initState = new InitState();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void destory() {
        // The stand-in holds nothing to release; the SDK stays initialised and the user signed in.
    }

    public static class InitState {

        public boolean isInitialized() {
            return true;
        }
    }
}
