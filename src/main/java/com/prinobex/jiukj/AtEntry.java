/*
 * Hosts the main screen, which shows four tab fragments in a ViewPager and keeps them in step with
 * a RadioGroup, and chooses a back-press prompt from run counts. onCreate inflates the layout
 * without attaching it and builds the fragment list, whose order fixes page indexes 0 to 3. It
 * then posts message 8 so that handleMessage attaches the layout 1800 ms later, and until then
 * findViewById searches the detached view. selectTab and currentFragment share currentTab to
 * activate the visible fragment. onBackPressed compares runTime, which onCreate increments and
 * stores, against share and dialog thresholds to pick a share prompt, a one-time dialog or an exit
 * confirmation.
 */
package com.prinobex.jiukj;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.callback.CallbackContext;
import com.prinobex.jiukj.common.AppInfo;
import com.prinobex.jiukj.config.AppConfig;
import com.prinobex.jiukj.thirds.ActivityCallback;
import com.prinobex.jiukj.thirds.Analytics;
import com.prinobex.jiukj.thirds.ShareConfig;
import com.prinobex.jiukj.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AtEntry extends BaseActivity
		implements View.OnClickListener, TabController, LifecycleCallback, ActivityCallback {

	/**
	 * Dialog shown by onBackPressed once the run count reaches the dialog threshold; the field is
	 * set to null whenever it is dismissed, so a stale instance is not reused.
	 */
	private Dialog commDialog = null;

	private HomeFragment homeFragment;
	private HotFragment hotFragment;
	private JingpinFragment jingpinFragment;
	private PcFragment pcFragment;

	private NetworkReceiver networkReceiver = null;
	private LayoutInflater inflater = null;
	private View contentView = null;

	/**
	 * Tab fragments in page order, so an index here, currentTab and the ViewPager page all refer
	 * to the same tab; the list is null after onDestroy.
	 */
	List<TabFragment> fragments;
	ViewPager viewPager;

	private RadioGroup tabGroup;
	RadioButton tabNine;
	RadioButton tabHot;
	RadioButton tabJingpin;
	RadioButton tabPc;

	/**
	 * Index of the active tab; it starts at 0, so selecting tab 0 before any other tab changes
	 * nothing.
	 */
	int currentTab = 0;
	TextView titleView;

	// syncs the tab buttons, title and current fragment with the selected page
	void selectTab(int index) {
		// Index 0 keeps the default title. An index outside 0 to 3 still logs the default event,
		// keeps that title and becomes currentTab, after which currentFragment returns null.
		// Repeating the current index, or calling while finishing, does nothing. For example,
		// selectTab(2) from tab 0 checks the third button, logs event_id_jingpin, stores 2 and
		// activates jingpinFragment.
		int titleId = R.string.title_info;
		if (index != currentTab && !isFinishing()) {
			String eventId = "event_id_nine";
			if (index == 0) {
				eventId = "event_id_nine";
				tabNine.setChecked(true);
			} else if (index == 1) {
				titleId = 2131165387;
				eventId = "event_id_hot";
				tabHot.setChecked(true);
			} else if (index == 2) {
				titleId = 2131165386;
				eventId = "event_id_jingpin";
				tabJingpin.setChecked(true);
			} else if (index == 3) {
				titleId = 2131165388;
				eventId = "event_id_pc";
				tabPc.setChecked(true);
			}
			Analytics.logEvent(getBaseContext(), eventId);
			titleView.setText(titleId);
			currentTab = index;
			TabFragment fragment = currentFragment();
			if (fragment != null) {
				fragment.setActive(true);
			}
		}
	}

	// opens this app's market page, preferring the first installed market app
	void openMarket() {
		try {
			// -1 means no listed market app is installed; a version code above zero marks a match,
			// and the loop stops at the first one, so list order sets the preference.
			int index = -1;
			for (int i = 0; i < marketPackages.length; i++) {
				if (StringUtils.getVersionCode(this, marketPackages[i]) > 0) {
					index = i;
					break;
				}
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + getPackageName()));
			// Without a known market app, the intent names the system resolver component
			// explicitly; a failure to start, such as no handler, is swallowed by the catch below.
			if (index < 0) {
				intent.setComponent(ComponentName.unflattenFromString("android/com.android.internal.app.ResolverActivity"));
			} else {
				intent.setPackage(marketPackages[index]);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			// no activity can open the market page
		}
	}

	void switchPage(int page) {
		// Animates the pager to the page; skipped when the pager was cleared by onDestroy or the
		// activity is finishing.
		if (viewPager != null && !isFinishing()) {
			viewPager.setCurrentItem(page, true);
		}
	}

	@Override
	protected final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			// Message 8 is posted from onCreate with an 1800 ms delay, and only then does the
			// inflated layout become the content view and the category button get its listener;
			// the checks cover an activity closed before the delay ends.
			case 8:
				if (contentView != null && !isFinishing()) {
					setContentView(contentView);
					bindClick(R.id.cateButton, AtEntry.this);
					getWindow().setBackgroundDrawableResource(android.R.color.black);
					applyWindowStyle(true, false);
				}
				break;
		}
	}

	@Override
	protected final void pauseFragments() {
		super.pauseFragments();
		// Pauses each non-null tab after the base pause step; fragments is null once onDestroy has
		// run.
		if (fragments != null) {
			int count = fragments.size();
			for (int i = 0; i < count; i++) {
				TabFragment fragment = fragments.get(i);
				if (fragment != null)
					fragment.pauseTab();
			}
		}
	}

	@Override
	public View findViewById(int id) {
		// While contentView exists, lookups go to it even before it is attached, which lets
		// onCreate find the pager, tabs and title during the 1800 ms before message 8 sets it as
		// content.
		if (contentView != null) {
			return contentView.findViewById(id);
		} else {
			return super.findViewById(id);
		}
	}

	final void dismissDialog() {
		// Dismisses only a dialog that is showing, but always drops the reference.
		if (commDialog != null && commDialog.isShowing()) {
			commDialog.dismiss();
		}
		commDialog = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String pname = getPackageName();
		// Any package name other than the expected one shows an error toast and finishes before
		// receivers or configuration are set up.
		if (pname != null && !pname.equals("com.prinobex.jiukj")) {
			Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		AppInfo.init();

		// The receiver is registered here once and unregistered in onDestroy.
		if (networkReceiver == null) {
			networkReceiver = new NetworkReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.prinobex.jiukj.loadlocaldata.finish");
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			registerReceiver(networkReceiver, filter);
		}

		Context appContext = getBaseContext();
		ShareConfig shareConfig = ShareConfig.getInstance();
		AppConfig userConfig = AppConfig.getInstance();

		if (appContext != null) {
			// runTime counts launches. It is only incremented and committed when a share or dialog
			// threshold is active, because onBackPressed compares it only against those
			// thresholds.
			if (shareConfig.shareTime > 0 || userConfig.commDialogTime > 0) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
				SharedPreferences.Editor editor = prefs.edit();

				userConfig.runTime += 1;
				editor.putLong("runTime_v20", userConfig.runTime);
				editor.commit();
			}
		}

		Analytics.init(this);

		this.inflater = LayoutInflater.from(this);
		this.contentView = inflater.inflate(R.layout.at_entry, null);

		this.viewPager = (ViewPager) findViewById(R.id.viewPager);
		this.fragments = new ArrayList<>();

		this.homeFragment = new HomeFragment();
		this.hotFragment = new HotFragment();
		this.jingpinFragment = new JingpinFragment();
		this.pcFragment = new PcFragment();

		fragments.add(homeFragment);
		fragments.add(hotFragment);
		fragments.add(jingpinFragment);
		fragments.add(pcFragment);

		// A limit equal to the fragment count keeps all four pages alive offscreen, so switching
		// tabs does not rebuild any of them.
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.setAdapter(new TabPagerAdapter(this, fragmentManager()));
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
		viewPager.setPageMarginDrawable(R.drawable.viewpagermargin);

		this.tabGroup = (RadioGroup) findViewById(R.id.tabs);
		tabGroup.setOnCheckedChangeListener(new TabCheckListener(this));

		this.tabNine = (RadioButton) findViewById(R.id.tab_nine);
		this.tabHot = (RadioButton) findViewById(R.id.tab_hot);
		this.tabJingpin = (RadioButton) findViewById(R.id.tab_jingpin);
		this.tabPc = (RadioButton) findViewById(R.id.tab_pc);

		this.titleView = (TextView) findViewById(R.id.titleView);
		setTextRes(this.titleView, R.string.title_info);

		// Defers attaching the layout; handleMessage case 8 does the work.
		this.handler.sendEmptyMessageDelayed(8, 1800L);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clearing the list and view references makes later calls such as pauseFragments,
		// currentFragment and switchPage see null and do nothing.
		if (fragments != null) {
			fragments.clear();
			fragments = null;
		}

		viewPager = null;
		contentView = null;

		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}

		if (commDialog != null && commDialog.isShowing()) {
			commDialog.dismiss();
		}
		commDialog = null;

		dismissDialog();
		ResourceReleaser.release();
		System.gc();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets onResume read a NAME_NOTIFICATION extra when the
		// existing instance is relaunched.
		setIntent(intent);
	}

	final TabFragment currentFragment() {
		// Returns null when fragments is gone or currentTab is out of range, so callers check
		// before use.
		if (this.fragments == null || currentTab < 0 || currentTab >= this.fragments.size()) {
			return null;
		}
		return this.fragments.get(currentTab);
	}

	@Override
	protected void onResume() {
		super.onResume();

		AtShare.launch(this, false);

		// check if this activity is launched by notification
		String name_from = getIntent().getStringExtra("NAME_NOTIFICATION");
		// The extra is removed after handling, so later resumes with the same intent do not log
		// the push click again.
		if (!StringUtils.isEmpty(name_from)) {
			if (name_from.equals("auto_push_click")) {
				Analytics.logEvent(getBaseContext(), "ed_auto_push_click");
			}
			getIntent().removeExtra("NAME_NOTIFICATION");
		}

		TabFragment fragment = currentFragment();
		if (fragment != null) {
			fragment.setActive(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results, including request 101 from the category screen, are forwarded to the SDK
		// callback only when they carry data.
		if(data != null) {
			CallbackContext.onActivityResult(requestCode, resultCode, data);
    	}
	}

	@Override
	public void onBackPressed() {
		final ShareConfig shareConfig = ShareConfig.getInstance();
		final AppConfig userConfig = AppConfig.getInstance();

		// The share prompt fires once runTime reaches shareTime, and shareTime is zeroed first so
		// it is not retried. If tryShowShare returns false, the press falls through to the checks
		// below. For example, shareTime 5 with runTime 5 attempts the share, while runTime 4 skips
		// it.
		if (shareConfig.shareTime > 0) {
			if (userConfig.runTime >= shareConfig.shareTime) {
				shareConfig.shareTime = 0;
				ShareConfig.resetShare(this);
				if (AtShare.tryShowShare(this))
					return;
			}
		}

		// show dialog if any
		if (userConfig.commDialogTime > 0 && userConfig.runTime >= userConfig.commDialogTime) {
			// Closes any earlier dialog before building a new one, so only one dialog is tracked
			// in commDialog.
			Analytics.logEvent(getBaseContext(), "ed_show_comm_app");
			dismissDialog();

			commDialog = new Dialog(this, R.style.MyDialog);
			commDialog.setCanceledOnTouchOutside(false);
			commDialog.setContentView(R.layout.comm_app_dialog);

			TextView dialogView = (TextView) commDialog.findViewById(R.id.dialogTextView);
			String dialogText = userConfig.commDialogText;
			dialogView.setText(dialogText);

			Button confirmButton = (Button) commDialog.findViewById(R.id.commConfirmButton);
			confirmButton.setOnClickListener(new ExitConfirmListener(this));

			Button cancelButton = (Button) commDialog.findViewById(R.id.commCancelButton);
			cancelButton.setOnClickListener(new ExitCancelListener(this));

			commDialog.show();

			// Zeroing and saving the threshold makes this dialog a one-time prompt across
			// launches.
			userConfig.commDialogTime = 0;
			AppConfig.save(this);
		} else {
			// show exit confirm
			showLayout(R.layout.exit_confirm_layout, true);

			TextView dialogTextView = (TextView) rootView.findViewById(R.id.exitTextView);
			final int appNameId = R.string.app_name;
			final String appName = getString(appNameId);
			setTextString(dialogTextView, getString(R.string.exit_confirm,appName));

			// Both buttons route to onClick, where confirm runs the base back handling and cancel
			// only hides the banner.
			bindViewClick(rootView.findViewById(R.id.confirmButton), this);
			bindViewClick(rootView.findViewById(R.id.cancelButton), this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cateButton:
				Intent intent = new Intent(getBaseContext(), AtCateGrid.class);
				startActivityForResult(intent, 101);
				break;
			case R.id.confirmButton:
				hideBanner();
				// Calls the inherited back handling directly, skipping this class's prompts so the
				// exit is not intercepted again.
				super.onBackPressed();
				break;
			case R.id.cancelButton:
				hideBanner();
				break;
		}
	}

}//end class
