// Stand-in for the sign-in SDK, which can't be had: told how a sign-in or sign-out went.
package com.alibaba.baichuan.trade.biz.login;

public interface AlibcLoginCallback {

    void onSuccess(int loginResult, String openId, String userNick);

    void onFailure(int code, String msg);
}
