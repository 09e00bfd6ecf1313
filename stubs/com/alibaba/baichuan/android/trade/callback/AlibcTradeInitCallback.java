// Stand-in for the trade SDK, which can't be had: told how AlibcTradeSDK.asyncInit went.
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcTradeInitCallback {

    void onSuccess();

    void onFailure(int code, String msg);
}
