package com.prinobex.jiukj.thirds;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.prinobex.jiukj.prefs.AppSettings;
import com.prinobex.jiukj.utils.AppUtils;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives push SDK callbacks and keeps the device's tag set in step with AppSettings: bind
 * proposes tags, setTags confirms, listTags prunes stale ones.
 */
public class BaiduPushMessageReceiver extends FrontiaPushMessageReceiver {
	//Receive Baidu push notification and message.
	public static final String TAG = BaiduPushMessageReceiver.class.getSimpleName();
	
	public BaiduPushMessageReceiver() {}
		
	/**
	 * Invit Method after BaiduPush.setTags() called.
	 *
     * @param	context	Context
     * @param	errorCode	0 for success, other value represent error
     * @param successTags	Setting Success Tags
     * @param failTags		Setting Fail Tags
     * @param requestId    requestId
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> successTags, List<String> failTags, String requestId) {
		final AppSettings settings = AppSettings.getInstance();
		// Only a call where no tag failed moves on to listing tags; a null failTags stops the flow
		// here.
		if (failTags != null && failTags.size() <= 0) {
			if (settings != null && !AppUtils.isEmpty(settings.pendingTags)) {
				// The pruning happens in onListTags, which runs only while pendingTags is still
				// set.
				PushManager.listTags(context);
			}
		}
	}
	
	/**
	 * Invit Method after BaiduPush.delTags() called.
	 *
     * @param	context	Context
     * @param	errorCode	0 for success, other value represent error
     * @param successTags	Setting Success Tags
     * @param failTags		Setting Fail Tags
     * @param requestId    requestId
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> successTags, List<String> failTags, String requestId) {
	}
	
	/**
	 * Invit Method after BaiduPush.listTags() called.
	 *
     * @param	context	Context
     * @param	errorCode	0 for success, other value represent error
     * @param tags	Tags List
     * @param	requestId    requestId
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		final AppSettings settings = AppSettings.getInstance();
		if (tags != null && settings != null && 
			!AppUtils.isEmpty(settings.pendingTags)) {
			// Commits the pending tags as saved before pruning, so a later bind sees this
			// version's tag and skips setTags.
			settings.pushTags = settings.pendingTags;
			AppSettings.save(context);
			
			List<String> saved = AppUtils.splitTags(settings.pendingTags);
			
			// This mutates the list the SDK passed in; whatever remains is a tag on the server
			// that is not in the new set.
			tags.removeAll(saved);
			for (String tag : tags) {
				// Each stale tag is deleted on its own, wrapped as a one-element list.
				PushManager.delTags(context, AppUtils.splitTags(tag));
			}
			// Clearing this makes a repeated listTags callback do nothing.
			settings.pendingTags = null;		
		}
	}
	
	/**
	 * Invit Method after BaiduPush.bindService() called.
	 *
     * @param	context	Context
     * @param	errorCode	0 for success, other value represent error
     * @param appId    	Baidu developer appid
     * @param userId    userId
     * @param channelId	ChnnelID uniquely identify the binding device 
     * @param requestId	requestId
	 */
	@Override
	public void onBind(Context context, int errorCode, String appId,
			String userId, String channelId, String requestId) {
		if (errorCode == 0) {
			final AppSettings settings = AppSettings.getInstance();			
			// The trailing comma keeps one version from matching inside a longer one, for example
			// "ver_1," within "ver_12,". This only holds because the version tag is always written
			// first and followed by a comma.
			if (settings != null && (AppUtils.isEmpty(settings.pushTags) || 
					!settings.pushTags.contains("ver_" + AppUtils.versionCode + ","))) {

				// The minute of the hour spreads devices over group_0 to group_59. For example,
				// binding at 10:37 gives "group_37".
				settings.pendingTags = "ver_" + AppUtils.versionCode + "," + 
					"group_" + Calendar.getInstance().get(Calendar.MINUTE) + "," + 
					AppUtils.channel;
				
				List<String> tags = AppUtils.splitTags(settings.pendingTags);
				PushManager.setTags(context, tags);
			}
		}
	}
	
	@Override
	public void onNotificationClicked(Context context, String title,
	        String description, String customContentString) {
		if (customContentString != null & !TextUtils.isEmpty(customContentString)) {
			try {
				JSONObject customJson = new JSONObject(customContentString);
				if (!customJson.isNull("mykey")) {
					customJson.getString("mykey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
	}

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		if (customContentString != null & !TextUtils.isEmpty(customContentString)) {
			try {
				JSONObject customJson = new JSONObject(customContentString);
				if (!customJson.isNull("mykey")) {
					customJson.getString("mykey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Known channel names; AppUtils.channel is expected to be one of these.
	 */
	final String[] channels = {
		"Channel_91",
		"Channel_360",
		"anzhi",
		"anzhuo",
		"baidu",
		"huawei",
		"other",
		"wandoujia",
		"xiaomi",
		"Channel_test"
	};
}
