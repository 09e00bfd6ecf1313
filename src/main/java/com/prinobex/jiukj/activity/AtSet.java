/*
 * Settings screen with two actions: clearing the cache directory and switching push on or off. A
 * cache clear runs on a background thread and announces completion with a broadcast.
 * CacheReceiver, registered in onCreate and unregistered in onDestroy, turns that broadcast into
 * message 102, so onHandleMessage updates the label and shows a toast. Each time the push switch
 * flips, it writes pushType, calls PushManager and saves the settings.
 */
package com.prinobex.jiukj.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prinobex.jiukj.R;
import com.prinobex.jiukj.prefs.AppSettings;
import com.prinobex.jiukj.thirds.EventIds;
import com.prinobex.jiukj.thirds.PushManager;
import com.prinobex.jiukj.utils.AppUtils;
import com.prinobex.jiukj.utils.FileUtils;
import com.prinobex.jiukj.view.ZblSwitcher;

public class AtSet extends BaseActivity implements View.OnClickListener, ShareChannels, EventIds
{
	private AtSet.CacheReceiver cacheReceiver = null;
	private TextView clearCacheText = null;
	
	private boolean cacheCheckedFlag = false;
	private boolean pushCheckedFlag = false;
	
	/**
	 * The null check and reset make repeated calls harmless, so the receiver is never unregistered
	 * twice.
	 */
	private void unregisterCacheReceiver()
	{
		if (cacheReceiver != null)
		{
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
	}
	
	private void setupViews()
	{
		setClickById(R.id.setting_rlay_clear_cache, this);
		
		clearCacheText = (TextView) findViewById(R.id.setting_text_clear_cache);
		clearCacheText.setText(R.string.si_clear_cache);// 不计算缓存大小
		
		ZblSwitcher pushSwitcher = (ZblSwitcher) findViewById(R.id.setting_chger_push_mode);
		// The switch starts checked only when pushType is 1; any other stored value shows it as
		// off.
		pushSwitcher.setChecked(AppSettings.getInstance().pushType == 1);
		pushSwitcher.setOnCheckedChangeListener(new ZblSwitcher.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(ZblSwitcher switcher, boolean checked)
			{
				AppSettings settings = AppSettings.getInstance();
				if (checked)
				{
					settings.pushType = 1;
					PushManager.enablePush(getApplicationContext());
				}
				else
				{
					settings.pushType = 0;
					PushManager.disablePush(getApplicationContext());
				}
				AppSettings.save(getBaseContext());
			}
		});
	}
	
	/**
	 * 广播接收器
	 */
	private class CacheReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Broadcasts that arrive while the activity is finishing are ignored; matching actions
			// are forwarded as messages, so the UI update happens in onHandleMessage.
			if (!AtSet.this.isFinishing() && intent != null)
			{
				String action = intent.getAction();
				if ("com.prinobex.jiukj.service.clear.cache.finish".equals(action))
				{
					sendEmptyMessageSafe(102);
				}
				else if ("com.prinobex.jiukj.service.check_cache_size".equals(action))
				{
					sendEmptyMessageSafe(101);
				}
			}
		}
	}
	
	@Override
	protected void onHandleMessage(Message msg)
	{
		super.onHandleMessage(msg);
		switch (msg.what)
		{
			case 102: // 清除缓存完成
			{
				// The label shows a formatted size of zero bytes, since the directory has just
				// been emptied.
				clearCacheText.setText(getString(R.string.si_clear_cache, FileUtils.formatFileSize(0L)));
				Toast.makeText(getBaseContext(), R.string.si_clear_finish, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
			{
				break;
			}
		}
	}
	
	public void registerCacheReceiver()
	{
		// Only one receiver is created, so repeated calls do not register it twice.
		if (cacheReceiver == null)
		{
			cacheReceiver = new AtSet.CacheReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.prinobex.jiukj.service.clear.cache.finish");
			filter.addAction("com.prinobex.jiukj.service.check_cache_size");
			registerReceiver(cacheReceiver, filter);
		}
	}
	
	@Override
	public void onClick(View view)
	{
		Context context = getBaseContext();
		int id = view.getId();
		if (id == R.id.setting_rlay_clear_cache)
		{
			// The label shows a clearing state until message 102 replaces it.
			clearCacheText.setText(R.string.si_clearing);
			Toast.makeText(context, R.string.si_clearing, Toast.LENGTH_SHORT).show();
			// The thread holds the application context rather than the activity; its broadcast
			// reaches CacheReceiver only while the receiver is registered.
			final Context appContext = getApplicationContext();
			new Thread()
			{
				@Override
				public void run()
				{
					FileUtils.deleteContents(AppUtils.cacheDir);
					appContext.sendBroadcast(new Intent("com.prinobex.jiukj.service.clear.cache.finish"));
				}
			}.start();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_setting);
		setTextRes(R.id.text_title, R.string.si_setting);
		setupViews();
		// Registration comes after setupViews, so clearCacheText is bound before any broadcast can
		// update it.
		registerCacheReceiver();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterCacheReceiver();
	}
}
