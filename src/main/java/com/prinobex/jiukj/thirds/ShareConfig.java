/*
 * Holds one shared set of share texts, share-prompt settings and share-app counters, changed in
 * place and mirrored to the default SharedPreferences. load copies stored values onto the
 * singleton, and callers then read the fields through getInstance. save writes every field, while
 * saveCounters writes only the click count and the shared flag; both write those two through
 * putCounters. Writes use commit, which blocks until the store is written, and its result is not
 * checked.
 */
package com.prinobex.jiukj.thirds;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Share texts and share prompt settings from the server config (ApiParser.applyConfig), and the
 * share-app counters. Kept in the default SharedPreferences under the field names, as AppSettings
 * keeps its fields. Product templates use <title> and <price> (see AtShare.buildShareText).
 */
public class ShareConfig {
    /**
     * Created lazily by getInstance and never replaced, so load, save and every caller act on this
     * one object.
     */
    private static ShareConfig instance = null;

    /** Whether taobao links may open in the taobao client. */
    public boolean callTaobaoClient = false;

    /**
     * Product share texts; they stay null until the server config or load sets them, so readers
     * get null before that.
     */
    public String shareQQTitle = null;
    public String shareQQContent = null;
    public String shareQQComment = null;
    public String shareWeiboContent = null;
    public String shareWxTitle = null;
    public String shareWxContent = null;

    /**
     * Share-app texts; those with literal defaults keep them until the server config or a stored
     * value replaces them.
     */
    public String shareAppUiTitle = "分享九块九给好友";
    public String shareAppUiContent = null;
    public String shareAppQQTitle = "九块九";
    public String shareAppQQContent = "每天精选九块九包邮好货";
    public String shareAppQQComment = null;
    public String shareAppWeiboContent = null;
    public String shareAppWxTitle = "九块九";
    public String shareAppWxContent = "每天精选九块九包邮好货";
    public String shareAppIconUrl = null;

    /** Detail opens counted before the share-app screen is offered once. */
    public int shareAppClickTotal = 5;
    /** Runs before the back press offers sharing; 0 turns that prompt off. */
    public int shareAppTime = 0;

    /**
     * Counters that change during use and are persisted on their own by saveCounters, so bumping a
     * count need not rewrite every text.
     */
    public int shareAppClickCount = 0;
    public boolean alreadyShared = false;

    public static ShareConfig getInstance() {
        // On first call the fields start at the declared defaults; they keep them until load or
        // other code sets them.
        if (instance == null) {
            instance = new ShareConfig();
        }
        return instance;
    }

    public static void save(Context ctx) {
        if (ctx == null) return;
        ShareConfig c = getInstance();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        editor.putBoolean("callTaobaoClient", c.callTaobaoClient);
        // Keys are the field names and must match those in load exactly. putString with null
        // removes the key, so a null field is not stored, and the next load in a new process keeps
        // the declared default: shareAppQQTitle saved as null comes back as "九块九".
        editor.putString("shareQQTitle", c.shareQQTitle);
        editor.putString("shareQQContent", c.shareQQContent);
        editor.putString("shareQQComment", c.shareQQComment);
        editor.putString("shareWeiboContent", c.shareWeiboContent);
        editor.putString("shareWxTitle", c.shareWxTitle);
        editor.putString("shareWxContent", c.shareWxContent);
        editor.putString("shareAppUiTitle", c.shareAppUiTitle);
        editor.putString("shareAppUiContent", c.shareAppUiContent);
        editor.putString("shareAppQQTitle", c.shareAppQQTitle);
        editor.putString("shareAppQQContent", c.shareAppQQContent);
        editor.putString("shareAppQQComment", c.shareAppQQComment);
        editor.putString("shareAppWeiboContent", c.shareAppWeiboContent);
        editor.putString("shareAppWxTitle", c.shareAppWxTitle);
        editor.putString("shareAppWxContent", c.shareAppWxContent);
        editor.putString("shareAppIconUrl", c.shareAppIconUrl);
        editor.putInt("shareAppClickTotal", c.shareAppClickTotal);
        editor.putInt("shareAppTime", c.shareAppTime);
        // Counters go through the same helper as saveCounters, so both write identical keys.
        putCounters(editor, c);
        editor.commit();
    }

    /** Writes only the share-app click count and the shared flag. */
    public static void saveCounters(Context ctx) {
        if (ctx == null) return;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        putCounters(editor, getInstance());
        editor.commit();
    }

    private static void putCounters(SharedPreferences.Editor editor, ShareConfig c) {
        editor.putInt("shareAppClickCount", c.shareAppClickCount);
        editor.putBoolean("alreadyShared", c.alreadyShared);
    }

    /** Missing keys keep the current field values (the defaults above on first run). */
    public static ShareConfig load(Context ctx) {
        // A null context gives null rather than the singleton, and the fields keep whatever they
        // hold.
        if (ctx == null) return null;
        ShareConfig c = getInstance();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Each stored value overwrites its field; an absent key passes the current value as the
        // default, so loading before any save, or twice, leaves fields as they are. A key holding
        // another type makes the getter throw ClassCastException.
        c.callTaobaoClient = p.getBoolean("callTaobaoClient", c.callTaobaoClient);
        c.shareQQTitle = p.getString("shareQQTitle", c.shareQQTitle);
        c.shareQQContent = p.getString("shareQQContent", c.shareQQContent);
        c.shareQQComment = p.getString("shareQQComment", c.shareQQComment);
        c.shareWeiboContent = p.getString("shareWeiboContent", c.shareWeiboContent);
        c.shareWxTitle = p.getString("shareWxTitle", c.shareWxTitle);
        c.shareWxContent = p.getString("shareWxContent", c.shareWxContent);
        c.shareAppUiTitle = p.getString("shareAppUiTitle", c.shareAppUiTitle);
        c.shareAppUiContent = p.getString("shareAppUiContent", c.shareAppUiContent);
        c.shareAppQQTitle = p.getString("shareAppQQTitle", c.shareAppQQTitle);
        c.shareAppQQContent = p.getString("shareAppQQContent", c.shareAppQQContent);
        c.shareAppQQComment = p.getString("shareAppQQComment", c.shareAppQQComment);
        c.shareAppWeiboContent = p.getString("shareAppWeiboContent", c.shareAppWeiboContent);
        c.shareAppWxTitle = p.getString("shareAppWxTitle", c.shareAppWxTitle);
        c.shareAppWxContent = p.getString("shareAppWxContent", c.shareAppWxContent);
        c.shareAppIconUrl = p.getString("shareAppIconUrl", c.shareAppIconUrl);
        c.shareAppClickTotal = p.getInt("shareAppClickTotal", c.shareAppClickTotal);
        c.shareAppTime = p.getInt("shareAppTime", c.shareAppTime);
        c.shareAppClickCount = p.getInt("shareAppClickCount", c.shareAppClickCount);
        c.alreadyShared = p.getBoolean("alreadyShared", c.alreadyShared);
        // The same object getInstance returns.
        return c;
    }
}
