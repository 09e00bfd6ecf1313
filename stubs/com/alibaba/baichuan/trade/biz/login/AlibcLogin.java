// Stand-in for the sign-in SDK, which can't be had: showLogin signs in a local stand-in account at
// once, with no network, and keeps its Session in memory until logout.
package com.alibaba.baichuan.trade.biz.login;

import com.ali.auth.third.core.model.Session;

public class AlibcLogin {
    private static AlibcLogin instance = null;

    private Session session = null;

    public static synchronized AlibcLogin getInstance() {
        if (instance == null) {
            instance = new AlibcLogin();
        }
        return instance;
    }

    public void showLogin(AlibcLoginCallback callback) {
        Session s = new Session();
        s.openId = "local_open_id";
        s.nick = "local_user";
        s.avatarUrl = "";
        session = s;
        if (callback != null) {
            callback.onSuccess(0, s.openId, s.nick);
        }
    }

    public boolean isLogin() {
        return session != null;
    }

    public Session getSession() {
        return session;
    }

    public void logout(AlibcLoginCallback callback) {
        session = null;
        if (callback != null) {
            callback.onSuccess(0, null, null);
        }
    }
}
