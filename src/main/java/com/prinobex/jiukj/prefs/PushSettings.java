/*
 * Holds push notification options with their defaults; the static key strings name the entries
 * PushStore saves and loads, and the field initializers act as defaults on the first load.
 */
package com.prinobex.jiukj.prefs;

/**
 * 推送配置项
 */
public class PushSettings {
	/**
	 * PushStore's save and load both use these keys, so changing one after data is stored makes
	 * load() miss that value and keep the field default.
	 */
	public static String autoPushDayKey = "autoPushDay";
	public static String autoPushTimeKey = "autoPushTime";
	public static String soundKey = "isound";
	public static String vibrateKey = "isVibrate";
	public static String canClearKey = "isCanClear";
	public static String beginTimeKey = "beginTime";
	public static String endTimeKey = "endTime";
	public static String pushTitleKey = "pushTitle";
	public static String pushContentKey = "pushContent";
	
	/**
	 * 自动推送的间隔天数。
	 */
	public int autoPushDay = 3;
	/**
	 * 下次自动推送的时间。
	 */
	public long autoPushTime = 0;
	/**
	 * 是否提示音
	 */
	public boolean sound = true;
	/**
	 * 是否振动
	 */
	public boolean vibrate = true;
	/**
	 * 是否可清除
	 */
	public boolean canClear = false; 
	
	/**
	 * 开始接收推送的时间。
	 */
	public int beginTime = 11;
	/**
	 * 结束接收推送的时间。
	 */
	public int endTime = 22;
	
	public String pushTitle = "一大把那啥正在袭来。。。";
	public String pushContent = "这件衣服真漂亮，快来看看啊~";
}
