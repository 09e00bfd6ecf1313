/*
 * Main screen with four pages in a ViewPager, kept in step with a bottom radio group and a title
 * bar: a radio check scrolls the pager, and each page change runs switchTab, which checks the
 * matching radio, tracks an analytics event and tells the page fragments when they are shown or
 * hidden. onCreate inflates the layout into rootView but only sets it as content when handler
 * message 8 arrives 1800 ms later. Back presses go through a one-time share prompt, a one-time
 * comment prompt and finally an exit dialog. The activity also starts the permission screen and
 * forwards network broadcasts to its handler.
 */
package com.prinobex.jiukj.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.prinobex.jiukj.AppBootstrap;
import com.prinobex.jiukj.R;
import com.prinobex.jiukj.api.HelpApi;
import com.prinobex.jiukj.prefs.AppSettings;
import com.prinobex.jiukj.download.DownloadMonitor;
import com.prinobex.jiukj.thirds.AnalyticsHelper;
import com.prinobex.jiukj.thirds.EventIds;
import com.prinobex.jiukj.thirds.ShareConfig;
import com.prinobex.jiukj.thirds.dialog.TradeHelper;
import com.prinobex.jiukj.utils.AppUtils;

import java.util.List;

public class AtEntry extends BaseActivity implements OnClickListener,
		EntryEventListener, ShareChannels, EventIds {
	ViewPager viewPager;
	private TextView titleText;
	private RadioGroup bottomRadioGroup;
	private RadioButton nineRadio, hotRadio, jbpRadio, pcRadio;
	public int startTab = 1;
	/**
	 * Held so the dismiss methods can close it; they always reset it to null, so a non-null value
	 * means a dialog was built and not yet dismissed.
	 */
	private Dialog commentDialog = null;
	private WifiStateReceiver wifiReceiver = null;
	private LayoutInflater inflater = null;
	/**
	 * Inflated in onCreate before it is on screen; while non-null, findViewById searches it, and
	 * onDestroy clears it.
	 */
	private View rootView = null;
	/**
	 * Index of the page whose fragment was last told it is visible; starts at 0, the page the
	 * pager opens on.
	 */
	int currentTab = 0;
	/** App market packages tried in order by openMarket. */
	private static final String[] MARKET_PACKAGES = {"com.android.vending",
			"com.tencent.android.qqdownloader", "com.qihoo.appstore", "com.xiaomi.market",
			"com.huawei.appmarket"};

	/**
	 * FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so the
	 * page fragment is found by rebuilding that tag; the result is null for a page that has not
	 * been created yet.
	 */
	private BaseFragment getTabFragment(int index) {
		String s = "android:switcher:" + R.id.main_view_pager + ":" + index;
		return (BaseFragment) getSupportFragmentManager().findFragmentByTag(
				s);
	}

	/**
	 * 
	 * @param index
	 *            0 九块九，1 热门，2 精品，3 个人中心
	 */
	private void selectPage(int index) {
		if (viewPager == null || isFinishing()) {
			return;
		}
		// Animated scroll; onPageSelected then calls switchTab when the page actually changes.
		viewPager.setCurrentItem(index, true);
	}

	/**
	 * The early return on an unchanged tab ends the loop radio check → selectPage → onPageSelected
	 * → switchTab → setChecked, since checking an already checked radio fires no change.
	 */
	private void switchTab(int tab) {
		if (tab == currentTab || isFinishing()) {
			return;
		}
		// Must run before currentTab changes, because getCurrentTabFragment looks the fragment up
		// by currentTab.
		BaseFragment left = getCurrentTabFragment();
		if (left != null) {
			left.onVisibilityChanged(false);
		}
		// These defaults stand for any index outside 0 to 3.
		String eventId = "event_id_nine";
		int resId = R.string.si_9;
		if (tab == 0) {
			nineRadio.setChecked(true);
			eventId = "event_id_nine";
			resId = R.string.si_9;
		} else if (tab == 1) {
			hotRadio.setChecked(true);
			eventId = "event_id_hot";
			resId = R.string.si_hot;
		} else if (tab == 2) {
			jbpRadio.setChecked(true);
			eventId = "event_id_jingpin";
			resId = R.string.si_jbp;
		} else if (tab == 3) {
			pcRadio.setChecked(true);
			eventId = "event_id_pc";
			resId = R.string.si_personal_center;
		}
		AnalyticsHelper.trackEvent(getBaseContext(), eventId);
		titleText.setText(resId);
		currentTab = tab;
		// currentTab was just updated, so this finds the newly shown page.
		BaseFragment fragment = getCurrentTabFragment();
		if (fragment != null) {
			fragment.onVisibilityChanged(true);
		}
	}

	/**
	 * Runtime permissions exist only from Android M on. The counter is saved before launching, so
	 * after three requests (counts 0, 1, 2) the check gives up; it also stops as soon as every
	 * required permission is granted.
	 */
	private void checkPermissions() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		if (AppSettings.getInstance().askPermissionsTimes > 2) {
			return;
		}
		String[] permissions = AppUtils.getRequiredPermissions();
		boolean needRequest = false;
		for (int i = 0; i < permissions.length; i++) {
			if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
				needRequest = true;
				break;
			}
		}
		if (!needRequest) {
			return;
		}
		// 请求授权
		AppSettings.getInstance().askPermissionsTimes++;
		AppSettings.save(getBaseContext());
		Intent intent = new Intent();
		intent.putExtra("permissions", permissions);
		// The permission list travels as the "permissions" extra, which AtPermission reads back.
		intent.setComponent(new ComponentName(getPackageName(), AtPermission.class.getCanonicalName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(intent);
	}

	/**
	 * Uses the dialog BaseActivity keeps in currentDialog; both buttons are handled in onClick.
	 */
	private void showExitDialog() {
		showDialogLayout(R.layout.dc_exit, true);
		TextView titleText = (TextView) currentDialog
				.findViewById(R.id.dialog_title_text);
		setText(
				titleText,
				getString(R.string.si_exit_confirm, getString(R.string.app_name)));
		setClickListener(currentDialog.findViewById(R.id.dialog_update_yes),
				this);
		setClickListener(currentDialog.findViewById(R.id.dialog_update_no),
				this);
	}

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.main_view_pager);
		MainPagerAdapter mFragmentAdapter = new MainPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(mFragmentAdapter);
		// Every tab is kept alive: its page views are built once and never handed back.
		viewPager.setOffscreenPageLimit(mFragmentAdapter.getCount());
		// onPageSelected receives the newly selected page and keeps the radios and title in sync
		// with swipes.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switchTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		viewPager.setPageMarginDrawable(R.color.entry_bg_color);
		bottomRadioGroup = (RadioGroup) findViewById(R.id.entry_bottom_radiogroup);
		bottomRadioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// Each branch moves the pager, which in turn updates title and radios
						// through switchTab; any other id falls to the personal-center page.
						String eventId;
						if (checkedId == R.id.main_bottom_9k9) {
							eventId = "event_id_nine";
							selectPage(0);
						} else if (checkedId == R.id.main_bottom_radio_hot) {
							eventId = "event_id_hot";
							selectPage(1);
						} else if (checkedId == R.id.entry_bottom_radio_jbp) {
							eventId = "event_id_jingpin";
							selectPage(2);
						} else {
							eventId = "event_id_pc";
							selectPage(3);
						}
						AnalyticsHelper.trackEvent(AtEntry.this, eventId);
					}
				});

		nineRadio = (RadioButton) findViewById(R.id.main_bottom_9k9);
		hotRadio = (RadioButton) findViewById(R.id.main_bottom_radio_hot);
		jbpRadio = (RadioButton) findViewById(R.id.entry_bottom_radio_jbp);
		pcRadio = (RadioButton) findViewById(R.id.entry_bottom_radio_pc);

		// 标题
		titleText = (TextView) findViewById(R.id.text_title);
		setTextRes(titleText, R.string.si_9);
	}

	private void initCateButton() {
		setClickById(R.id.button_cate, this);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// The null and finishing checks stop a message that arrives after onDestroy from setting
		// content on a closed screen.
		super.onHandleMessage(msg);
		// 消息 8：延迟后显示主界面
		if (msg.what == 8 && rootView != null && !isFinishing()) {
			setContentView(rootView);
			initCateButton();
			getWindow().setBackgroundDrawableResource(android.R.color.black);
			checkUpdate(true, false);
		}
	}

	@Override
	public View findViewById(int id) {
		if (rootView != null) {
			return rootView.findViewById(id);
		}
		return super.findViewById(id);
	}

	public void registerWifiReceiver() {
		// Registers only once while wifiReceiver is set; onDestroy unregisters it and clears the
		// field.
		if (wifiReceiver == null) {
			wifiReceiver = new WifiStateReceiver();
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction("com.prinobex.jiukj.loadlocaldata.finish");
			mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(wifiReceiver, mFilter);
		}
	}

	@Override
	protected void releaseHandler() {
		super.releaseHandler();
		// Every fragment held by the manager is cast to BaseFragment and marked detached.
		List<Fragment> list = getSupportFragmentManager().getFragments();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				BaseFragment fragment = (BaseFragment) list.get(i);
				if (fragment != null) {
					fragment.markDetached();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, including request 101 from the category grid, goes to TradeHelper.
		TradeHelper.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Prompts run in order share, comment, exit. Each prompt's trigger time is reset to 0 and
		// saved, so it appears at most once; e.g. shareAppTime 5 and runTime 5 opens the share
		// screen and later back presses skip it.
		ShareConfig config = ShareConfig.getInstance();
		AppSettings settings = AppSettings.getInstance();
		if (config.shareAppTime > 0 && settings.runTime >= config.shareAppTime) {
			config.shareAppTime = 0;
			ShareConfig.save(this);
			// An opened share screen replaces this back press; otherwise handling falls through to
			// the comment and exit checks.
			if (AtShare.startShareAppFrom(this)) {
				return;
			}
		}
		// A trigger time of 0 disables the prompt; runTime grows by one on each onCreate.
		if (settings.commentTime > 0 && settings.runTime >= settings.commentTime) {
			showCommentDialog();
			settings.commentTime = 0;
			AppSettings.save(this);
			return;
		}
		showExitDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dialog_update_yes:
				dismissDialog();
				// Calls the superclass directly so the prompts above are bypassed and the activity
				// finishes.
				super.onBackPressed();
				break;
			case R.id.dialog_update_no:
				dismissDialog();
				break;
			case R.id.button_cate:
				startActivityForResult(new Intent(getBaseContext(), AtCateGrid.class), 101);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsHelper.initWithActivity(this);
		String packageName = getPackageName();
		// A null package name skips the check; any other name than the expected one closes the
		// screen.
		if (packageName != null && !packageName.equals("com.prinobex.jiukj")) {
			Toast.makeText(this, R.string.si_app_error, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		checkPermissions();
		if (HelpApi.isDisabled()) {
			Toast.makeText(this, R.string.si_use_test, Toast.LENGTH_LONG).show();
		}
		registerWifiReceiver();
		AppSettings.incrementRunTime(getBaseContext());
		inflater = LayoutInflater.from(this);
		// Must precede initViews, whose findViewById calls search this view.
		rootView = inflater.inflate(R.layout.at_entry, null);
		initViews();
		// Message 8 is what finally shows rootView, in onHandleMessage.
		handler.sendEmptyMessageDelayed(8, 1800);
	}

	@Override
	protected void onDestroy() {
		// Dialogs and the receiver are released here so they do not outlive the activity.
		TradeHelper.destroySdk();
		super.onDestroy();
		DownloadMonitor.getInstance().unregister(this);
		viewPager = null;
		rootView = null;
		unregisterWifiReceiver();
		dismissDialog2();
		dismissCommentDialog();
		AppBootstrap.release();
		System.gc();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so onResume reads the extras of the latest launch.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AtShare.startShareApp(this, false);
		final Intent intent = getIntent();
		String message = intent.getStringExtra("NAME_NOTIFICATION");
		// Only the "auto_push_click" value is tracked, once per launch; a missing or empty extra is
		// ignored.
		if (!AppUtils.isEmpty(message)) {
			if (message.equals("auto_push_click"))
				AnalyticsHelper.trackEvent(getBaseContext(),
						"ed_auto_push_click");
			// Removing the extra stops a later resume of the same intent from tracking it again.
			intent.removeExtra("NAME_NOTIFICATION");
		}

		// Runs on every resume, so the current page is told it is visible again after returning
		// from another screen.
		BaseFragment fragment = getCurrentTabFragment();
		if (fragment != null) {
			fragment.onVisibilityChanged(true);
		}
	}

	/**
	 * Network state changes become handler message 15; Wi-Fi state changes become message 16 with
	 * the state in arg1, 0 if the extra is missing. Other registered actions are ignored.
	 */
	private class WifiStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (isFinishing() || intent == null) {
				return;
			}
			String action = intent.getAction();
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				sendEmptyMessageSafe(15);
			} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				Message msg = new Message();
				msg.what = 16;
				msg.arg1 = wifiState;
				sendMessageSafe(msg);
			}
		}
	}

	private void dismissDialog2() {
		if (commentDialog != null && commentDialog.isShowing()) {
			commentDialog.dismiss();
		}
		commentDialog = null;
	}

	/**
	 * Any earlier dialog is closed first, so at most one instance is held. Touching outside cannot
	 * close it, leaving the two buttons as the exits.
	 */
	private void showCommentDialog() {
		AnalyticsHelper.trackEvent(getBaseContext(), "ed_show_comm_app");
		dismissCommentDialog();
		commentDialog = new Dialog(this, R.style.dialog_bg_dim_enabled);
		commentDialog.setCanceledOnTouchOutside(false);
		commentDialog.setContentView(R.layout.dc_comment_app);

		TextView view = (TextView) commentDialog
				.findViewById(R.id.dlg_title_text);
		view.setText(AppSettings.getInstance().commentNotice);

		Button button = (Button) commentDialog.findViewById(R.id.dlg_btn_no);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// commentTime is already 0 here, so this back press moves on to the exit dialog
				// unless the share prompt fires.
				dismissCommentDialog();
				onBackPressed();
				AnalyticsHelper.trackEvent(getBaseContext(),
						"ed_comm_app_cancel");
			}
		});

		button = (Button) commentDialog.findViewById(R.id.dlg_btn_yes);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Marked as commented before the market opens; openMarket clears the flag again if
				// no activity can be started.
				AppSettings.getInstance().isCommented = true;
				AppSettings.save(AtEntry.this);
				AnalyticsHelper.trackEvent(getBaseContext(), "ed_comm_app_ok");
				dismissCommentDialog();
				openMarket();
			}
		});
		commentDialog.show();
	}

	private void dismissCommentDialog() {
		if (commentDialog != null && commentDialog.isShowing()) {
			commentDialog.dismiss();
		}
		commentDialog = null;
	}

	private void openMarket() {
		int marketIndex = -1;
		// Picks the first installed package from MARKET_PACKAGES; a version code above 0 is taken
		// to mean installed.
		for (int i = 0; i < MARKET_PACKAGES.length; i++) {
			if (AppUtils.getPackageVersionCode(this, MARKET_PACKAGES[i]) > 0) {
				marketIndex = i;
				break;
			}
		}
		try {
			Intent mIntent = new Intent();
			mIntent.setAction("android.intent.action.VIEW");
			// The market URI names this app's own package.
			Uri mUri = Uri.parse("market://details?id=" + getPackageName());
			mIntent.setData(mUri);
			if (marketIndex < 0) {
				// With none of the listed markets found, the system chooser component is targeted
				// instead of a fixed package.
				ComponentName componentname = ComponentName
						.unflattenFromString("android/com.android.internal.app.ResolverActivity");
				mIntent.setComponent(componentname);
			} else {
				mIntent.setPackage(MARKET_PACKAGES[marketIndex]);
			}
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
		} catch (Exception e) {
			// nothing opened: the prompt comes back
			AppSettings.getInstance().isCommented = false;
			AppSettings.save(this);
		}
	}

	private void unregisterWifiReceiver() {
		if (wifiReceiver != null) {
			unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}
	}

	private BaseFragment getCurrentTabFragment() {
		return getTabFragment(currentTab);
	}

	/**
	 * Four pages; getItem runs only when no fragment with the page's tag exists, and a position
	 * outside 0 to 3 yields null. POSITION_NONE makes every page count as changed on
	 * notifyDataSetChanged.
	 */
	class MainPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
		public MainPagerAdapter(androidx.fragment.app.FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			switch (position) {
			case 0:
				fragment = new NineYuanFragment();
				break;
			case 1:
				fragment = new ProductListFragmentFive();
				break;
			case 2:
				fragment = new PersonalCenterVariantFragment();
				break;
			case 3:
				fragment = new PersonalCenterFragment();
				break;
			}
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

	}
}
