/*
 * Moves the push options in the shared static PushSettings between memory and the push_data
 * preferences file. load() creates the object on first use and replaces each field with its stored
 * value, keeping the current value when a key is missing; save() writes every field back. save()
 * does nothing until config exists, so load() or an assignment to config must come first.
 */
package com.prinobex.jiukj.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinobex.jiukj.utils.AppUtils;

public class PushStore {
	/**
	 * Shared by both methods and returned by load(), so callers edit this same object before
	 * calling save().
	 */
	public static PushSettings	config	= null;

	/**
	 * store configurations into storage.
	 * 
	 * @param ctx
	 */
	public static void save(Context ctx) {
		if (ctx == null || config == null) return;

		SharedPreferences pref = ctx.getSharedPreferences("push_data",
				Context.MODE_APPEND);
		SharedPreferences.Editor ed = pref.edit();
		ed.putInt(PushSettings.autoPushDayKey, config.autoPushDay);
		// A zero or negative next-push time is replaced before writing, using
		// AppUtils.calculateNextTime with autoPushDay and beginTime. The new value is kept in
		// config, so memory and storage agree.
		if(config.autoPushTime < 1){
			config.autoPushTime = AppUtils.calculateNextTime(config.autoPushDay, config.beginTime, 0, 0, 0);
		}
		ed.putLong(PushSettings.autoPushTimeKey, config.autoPushTime);
		ed.putBoolean(PushSettings.soundKey, config.sound);
		ed.putBoolean(PushSettings.vibrateKey, config.vibrate);
		ed.putBoolean(PushSettings.canClearKey, config.canClear);
		ed.putInt(PushSettings.beginTimeKey, config.beginTime);
		ed.putInt(PushSettings.endTimeKey, config.endTime);
		ed.putString(PushSettings.pushTitleKey, config.pushTitle);
		ed.putString(PushSettings.pushContentKey, config.pushContent);
		ed.commit();
	}

	public static PushSettings load(Context ctx) {
		// A null context returns null and leaves config as it was.
		if (ctx == null) return null;
		if (config == null) {
			config = new PushSettings();
		}

		SharedPreferences pref = ctx.getSharedPreferences("push_data",
				Context.MODE_APPEND);

		config.autoPushDay = pref.getInt(PushSettings.autoPushDayKey,
				config.autoPushDay);

		config.autoPushTime = pref.getLong(PushSettings.autoPushTimeKey,
				config.autoPushTime);

		config.sound = pref.getBoolean(PushSettings.soundKey, config.sound);
		config.vibrate = pref
				.getBoolean(PushSettings.vibrateKey, config.vibrate);
		config.canClear = pref.getBoolean(PushSettings.canClearKey,
				config.canClear);

		config.beginTime = pref.getInt(PushSettings.beginTimeKey,
				config.beginTime);
		config.endTime = pref.getInt(PushSettings.endTimeKey, config.endTime);
		config.pushTitle = pref.getString(PushSettings.pushTitleKey,
				config.pushTitle);
		config.pushContent = pref.getString(PushSettings.pushContentKey,
				config.pushContent);

		return config;
	}
}
