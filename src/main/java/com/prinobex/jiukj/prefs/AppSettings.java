/*
 * Keeps app-wide options in one shared AppSettings object and copies them to and from the default
 * SharedPreferences. load() fills the object from stored values and defaults missing entries. When
 * preferences hold no userId, uniqueId or pushGroupId, load() fills them from a second store kept
 * through AppUtils. save() writes the fields back under fixed keys, saveUid and saveUniqId write
 * one id to both stores, and incrementRunTime persists the run counter separately. Callers should
 * run load() before reading fields, since a fresh instance holds only its field initializers.
 */
package com.prinobex.jiukj.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prinobex.jiukj.thirds.ShareConfig;
import com.prinobex.jiukj.utils.AppUtils;

import java.util.Calendar;

/**
 * 应用程序设置
 */
public class AppSettings {
	/**
	 * Created on the first getInstance() call; every static method here reads and writes this same
	 * object.
	 */
	private static AppSettings	instance	= null;

	public String				openId		= null;

	public String				nick		= null;
	public String				avatarUrl	= null;
	public String				imei		= null;
	public String				macAddress	= null;
	public String				userId;
	public String				uniqueId;

	/**
	 * 下载app列表的版本号。
	 */
	public int					appListVer	= 1;

	/**
	 * 是否为第一次加载应用程序。
	 */
	public boolean				isFirst		= true;
	/**
	 * 代码版本号。
	 */
	public int					codeVer		= 0;
	/**
	 * 配置文件的版本号。
	 */
	public int					cfgVer		= 0;

	/**
	 * 隔多少天检查更新
	 */
	public int					chkUpdateDays	= 0;
	/**
	 * 上次检查更新的时间
	 */
	public long					chkUpdateTime	= 0;
	/**
	 * 是否已经评论
	 */
	public boolean				isCommented		= false;
	/**
	 * 运行次数
	 */
	public long					runTime			= 0;
	/**
	 * 是否显示去淘宝的对话框
	 */
	public boolean				isShowGoTaobaoDlg	= true;
	/**
	 * 刷新时间
	 */
	public long					refreshTime9		= 0;
	public long					refreshTime19		= 0;
	public long					refreshTime29		= 0;
	public long					refreshTimeQj		= 0;
	public long					refreshTimeHot		= 0;
	/**
	 * 新用户注册地址
	 */
	public String				regTbUrl				= null;
	/**
	 * push tag
	 */
	public String				pushTags				= null;
	/**
	 * push tags set but not yet confirmed
	 */
	public String				pendingTags				= null;
	/**
	 * 是否使用友盟统计
	 */
	public boolean				isUseUmeng				= true;
	/**
	 * 评论次数计数
	 */
	public int					commentTime				= 0;
	/**
	 * 评论对话框中的提示语
	 */
	public String				commentNotice;

	/** tab's title */
	public String				tabTitle9;
	public String				tabTitle19;
	public String				tabTitle29;
	public String				tabTitleChao;

	public boolean				goodsIsShowNotice		= true;
	public int					pushType				= 1;

	public String				serverUrl				= null;
	public String				shareUrl				= null;
	public int					askPermissionsTimes		= 0;

	public String				taoDoAddr						= null;
	public boolean				isShowAppAd			= false;

	/**
	 * push group id
	 */
	public String				pushGroupId				= null;

	/**
	 * Returns the same object on each call once it exists; it holds initializer values until
	 * load() runs.
	 */
	public static AppSettings getInstance() {
		if (instance == null) {
			instance = new AppSettings();
		}

		return instance;
	}

	/**
	 * Use default SharePreferences to store application options.
	 */
	public static void save(Context ctx) {
		// A null context leaves preferences untouched and the in-memory values unsaved.
		if (ctx == null) return;
		AppSettings setting = AppSettings.getInstance();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx)
				.edit();
		editor.putBoolean("isFirst", setting.isFirst);
		editor.putInt("codeVer", setting.codeVer);
		editor.putInt("cfgVer", setting.cfgVer);

		// These key strings must match load() exactly, including where they differ from the field
		// names (rfreshTime9, regTbUrl_v22, push_tags, uid, uniqid); changing one side alone makes
		// load() fall back to its default.
		editor.putLong("rfreshTime9", setting.refreshTime9);
		editor.putLong("rfreshTime19", setting.refreshTime19);
		editor.putLong("rfreshTime29", setting.refreshTime29);
		editor.putLong("rfreshTimeQj", setting.refreshTimeQj);
		editor.putLong("refreshTimeHot", setting.refreshTimeHot);

		editor.putString("regTbUrl_v22", setting.regTbUrl);
		editor.putString("taoDoAddr", setting.taoDoAddr);
		editor.putString("push_tags", setting.pushTags);
		
		editor.putBoolean("isUseUmeng", setting.isUseUmeng);
		editor.putBoolean("isShowGoTaobaoDlg", setting.isShowGoTaobaoDlg);

		editor.putInt("commentTime", setting.commentTime);
		editor.putString("commentNotice", setting.commentNotice);
		editor.putBoolean("isCommented", setting.isCommented);

		editor.putString("tabTitle9", setting.tabTitle9);
		editor.putString("tabTitle19", setting.tabTitle19);
		editor.putString("tabTitle29", setting.tabTitle29);
		editor.putString("tabTitleChao", setting.tabTitleChao);

		editor.putInt("chkUpdateDays", setting.chkUpdateDays);
		editor.putLong("chkUpdateTime", setting.chkUpdateTime);

		editor.putBoolean("goodsIsShowNotice", setting.goodsIsShowNotice);
		editor.putInt("pushType", setting.pushType);

		editor.putString("serverUrl", setting.serverUrl);
		editor.putString("shareUrl", setting.shareUrl);
		editor.putInt("appListVer", setting.appListVer);

		editor.putBoolean("isShowAppAd", setting.isShowAppAd);

		// userId and uniqueId go under the same keys that saveUid and saveUniqId use, so whichever
		// writes last wins.
		editor.putString("uid", setting.userId);
		editor.putString("uniqid", setting.uniqueId);
		editor.putInt("askPermissionsTimes", setting.askPermissionsTimes);

		// commit() writes synchronously on the calling thread.
		editor.commit();
	}

	/**
	 * Stores a non-empty uid in both the AppUtils store and the default preferences, so load()
	 * finds it in either; an empty or null uid is ignored. The singleton's userId field is not
	 * updated here.
	 */
	public static void saveUid(Context ctx, String uid) {
		if (AppUtils.isEmpty(uid)) return;
		AppUtils.saveString(ctx, "uid", uid);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx)
				.edit();
		editor.putString("uid", uid);
		editor.commit();
	}

	/**
	 * With append true the package name is prefixed before saving, e.g. package p and id 42 store
	 * p42; readUniqId returns this same form.
	 */
	public static void saveUniqId(Context ctx, String uniqId, boolean append) {
		if (AppUtils.isEmpty(uniqId)) return;
		if (append) {
			uniqId = ctx.getPackageName() + uniqId;
		}
		AppUtils.saveString(ctx, "uniqid", uniqId);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx)
				.edit();
		editor.putString("uniqid", uniqId);
		editor.commit();
	}

	/**
	 * Load configurations stored in default SharePreferences
	 */
	public static AppSettings load(Context ctx) {
		// Returns null for a null context without touching the singleton; otherwise it fills and
		// returns the singleton.
		if (ctx == null) return null;
		AppSettings setting = AppSettings.getInstance();
		// Missing refresh-time entries default to the current time, so on a first run every
		// refresh time reads as just now.
		long now = System.currentTimeMillis();
		final SharedPreferences prefer = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		setting.isFirst = prefer.getBoolean("isFirst", true);
		setting.codeVer = prefer.getInt("codeVer", 0);
		setting.cfgVer = prefer.getInt("cfgVer", 0);

		setting.refreshTime9 = prefer.getLong("rfreshTime9", now);
		setting.refreshTime19 = prefer.getLong("rfreshTime19", now);
		setting.refreshTime29 = prefer.getLong("rfreshTime29", now);
		setting.refreshTimeQj = prefer.getLong("rfreshTimeQj", now);
		setting.refreshTimeHot = prefer.getLong("refreshTimeHot", now);

		// runTime is only read here; incrementRunTime writes it under runTime_v20 and save() does
		// not.
		setting.runTime = prefer.getLong("runTime_v20", 0);

		setting.regTbUrl = prefer.getString("regTbUrl_v22",
				"http://u.m.taobao.com/reg/newUser.htm");
		setting.taoDoAddr = prefer.getString("taoDoAddr",
				"http://m.taobao.com/channel/act/sale/tbdl1.html");
		setting.pushTags = prefer.getString("push_tags", "");
			setting.isUseUmeng = prefer.getBoolean("isUseUmeng", true);
		setting.isShowGoTaobaoDlg = prefer.getBoolean("isShowGoTaobaoDlg",
				true);
		setting.commentTime = prefer.getInt("commentTime", 0);
		setting.commentNotice = prefer.getString("commentNotice", "达令~能给人家赏赐一个好评么~就给一个么~(￣ε ￣) 么么！");
		setting.isCommented = prefer.getBoolean("isCommented", false);

		setting.tabTitle9 = prefer.getString("tabTitle9", "9块9");
		setting.tabTitle19 = prefer.getString("tabTitle19", "19块9");
		setting.tabTitle29 = prefer.getString("tabTitle29", "29块9");
		setting.tabTitleChao = prefer.getString("tabTitleChao", "聚宝盆");

		setting.chkUpdateDays = prefer.getInt("chkUpdateDays", 0);
		setting.chkUpdateTime = prefer.getLong("chkUpdateTime", 0);

		setting.goodsIsShowNotice = prefer.getBoolean("goodsIsShowNotice", true);
		// Uses the field's current value as the default, so it stays 1 unless set before load()
		// runs.
		setting.pushType = prefer.getInt("pushType", setting.pushType);

		setting.serverUrl = prefer.getString("serverUrl", "");
		setting.shareUrl = prefer.getString("shareUrl", "");
		setting.appListVer = prefer.getInt("appListVer", 1);

		setting.isShowAppAd = prefer.getBoolean("isShowAppAd", false);
		
		// Empty strings are the defaults, so the AppUtils fallbacks below run whenever these keys
		// are absent or were saved empty.
		setting.userId = prefer.getString("uid", "");
		setting.uniqueId = prefer.getString("uniqid", "");

		setting.askPermissionsTimes = prefer.getInt("askPermissionsTimes", 0);

		if (AppUtils.isEmpty(setting.userId)) {
			// fall back to the uid kept by AppUtils.
			setting.userId = readUid(ctx);
		}

		// readUniqId may create and persist a new id, so later loads find that same id in
		// preferences.
		if (AppUtils.isEmpty(setting.uniqueId)) {
			setting.uniqueId = readUniqId(ctx);
		}

		// save() does not write pushGroupId; this block persists it itself the first time it is
		// found empty.
		setting.pushGroupId = prefer.getString("push_group_id", "");
		if (AppUtils.isEmpty(setting.pushGroupId)) {
			String groupId = AppUtils.getString(ctx, "push_group_id");
			if (AppUtils.isEmpty(groupId)) {
				Calendar cal = Calendar.getInstance();
				// Picks one of 20 groups, group_0 to group_19, from the current minute; e.g.
				// minute 47 gives 47 % 20 = 7, so group_7.
				groupId = "group_" + (cal.get(Calendar.MINUTE) % 20);
				AppUtils.saveString(ctx, "push_group_id", groupId);
			}
			setting.pushGroupId = groupId;
			// Writes the group to preferences as well, including when it came from the AppUtils
			// store, so later loads read it directly.
			SharedPreferences.Editor editor = prefer.edit();
			editor.putString("push_group_id", setting.pushGroupId);
			editor.commit();
		}

		return setting;
	}

	/**
	 * Counts a run only when the share count or the comment count is at least 1; otherwise, or
	 * with a null context, runTime stays unchanged in memory and in storage.
	 */
	public static void incrementRunTime(Context ctx) {
		AppSettings setting = AppSettings.getInstance();
		ShareConfig config = ShareConfig.getInstance();
		if (ctx != null && (config.shareAppTime >= 1 || setting.commentTime >= 1)) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx)
					.edit();

			// Incremented in memory before writing, so the field and the stored value stay equal;
			// e.g. runTime 4 becomes 5 and 5 is saved.
			setting.runTime++;
			editor.putLong("runTime_v20", setting.runTime);
			editor.commit();
		}
	}

	/**
	 * Returns whatever AppUtils holds under uid, which may be empty; unlike readUniqId it never
	 * creates an id.
	 */
	private static String readUid(Context ctx) {
		String uid = AppUtils.getString(ctx, "uid");
		return uid;
	}

	/**
	 * Uses the AppUtils value if present. Otherwise it takes the IMEI, or a generated id when that
	 * is empty, and saves and returns it with the package prefix.
	 */
	private static String readUniqId(Context ctx) {
		String uid = AppUtils.getString(ctx, "uniqid");
		if (!AppUtils.isEmpty(uid)) {
			return uid;
		}

		// generate a id.
		uid = AppUtils.getImei(ctx);
		if (AppUtils.isEmpty(uid)) {
			uid = AppUtils.generateId();
		}
		// saveUniqId adds the package prefix itself and the return adds the same prefix, so for a
		// non-empty uid the returned value matches what was just stored in both places.
		saveUniqId(ctx, uid, true);
		return ctx.getPackageName() + uid;
	}
}
