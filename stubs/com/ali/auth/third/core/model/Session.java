// Stand-in for the sign-in SDK, which can't be had: the signed-in account as TradeHelper reads it.
package com.ali.auth.third.core.model;

public class Session {
    public String openId;
    public String nick;
    public String avatarUrl;
}
