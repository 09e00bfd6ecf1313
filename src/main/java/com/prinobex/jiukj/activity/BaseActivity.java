/*
 * Base for the app's screens, giving each one a stack entry, a message handler, dialog helpers,
 * slide animations and update checks. The constructor registers the activity in ActivityStack and
 * creates the handler; onDestroy unregisters it. Messages reach onHandleMessage unless the
 * activity is finishing. finish plays the exit animation and releases the handler, after which the
 * safe send methods return false.
 */
package com.prinobex.jiukj.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.prinobex.jiukj.R;

public class BaseActivity extends androidx.fragment.app.FragmentActivity {

	//弹出对话框
	protected Dialog currentDialog = null;

	
	//界面消息处理器
	protected Handler handler = null;
	
	//构造
	public BaseActivity() {
		//加入到堆栈
		ActivityStack.getInstance().pushActivity(this);

		//初始化处理器
		handler = new Handler() {
			// While finishing, messages are dropped and any Resettable payload is reset so its
			// temporary data is cleared. Otherwise the message goes on to onHandleMessage.
			@Override
			public void handleMessage(Message msg) {
				//activity调用了finish方法
				if( isFinishing() ) {
					//清空消息携带的临时对象
					if( msg.obj != null 
							&& ( msg.obj instanceof com.prinobex.jiukj.goods.Resettable )){
						((com.prinobex.jiukj.goods.Resettable) msg.obj).reset();
					}
					return;
				}
				
				onHandleMessage(msg);
			}
		};
	}
	
	/**
	 * 设置文本
	 * @param viewId
	 * @param resId
	 */
	protected void setTextRes(int viewId, int resId) {
		// findViewById may return null; the overload below ignores that case.
		setTextRes((TextView)findViewById(viewId), resId);
	}
	
	/**
	 * 设置文本内容
	 * @param textView
	 * @param resId
	 */
	protected void setTextRes(TextView textView, int resId) {
		if( textView == null ) {
			return;
		}
		
		textView.setText(resId);
	}

	/**
	 * 设置控件监听
	 * @param id
	 * @param listener
	 */
	protected void setClickById(int id, View.OnClickListener listener) {
		View view = findViewById(id);
		if( view == null ){
			return;
		}

		setClickListener(view, listener);
	}
	
	protected void setClickListener(View view, View.OnClickListener listener) {
		if( view == null ){
			return;
		}

		view.setOnClickListener(listener);
	}
	
	
	/**
	 * 设置文本内容
	 * @param viewId
	 * @param text
	 */
	protected void setTextById(int viewId, String text) {
		setText((TextView)findViewById(viewId), text);
	}
	
	protected void setText(TextView textView, String text) {
		if( textView == null ){
			return;
		}

		textView.setText(text);
	}


	/**
	 * 显示加载提示对话框
	 * @param id
	 * @param loadingDialogDim 是否需要透明度
	 */
	protected void showDialogLayout(int id, boolean loadingDialogDim) {
		dismissDialog();
		
		// The dim flag only chooses between two dialog themes.
		int themeId = loadingDialogDim?R.style.dialog_bg_dim_enabled:R.style.dialog_bg_dim_disabled;
		
		currentDialog = new Dialog(this, themeId);
		currentDialog.setCanceledOnTouchOutside(false);
		// The dialog is shown first and then given the layout id as its content.
		currentDialog.show();
		currentDialog.setContentView(id);
	}
	
	public void startActivityWithAnim(Intent intent, boolean animEnable){
		// Calls super.startActivity directly, because this class's startActivity override always
		// plays the enter animation.
		super.startActivity(intent);

		if( animEnable ){
			overrideEnterAnim();
		}
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);

		// overridePendingTransition takes effect only right after a start or finish, hence this
		// order.
		overrideEnterAnim();
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);

		overrideEnterAnim();
	}
	
	protected void onHandleMessage(Message message) {
		if( message == null ){
			return;
		}
		
		// Id 101 dismisses the current dialog. Subclasses call this first and then handle their
		// own ids.
		if( message.what == 101 ){
			dismissDialog();
		}
	}
	
	/**
	 * 尝试检测并更新
	 * @param onload 是否从load接口调用
	 */
	protected void checkUpdate(boolean onload, boolean showLatestToast) {
		long trigTime = System.currentTimeMillis();

		com.prinobex.jiukj.prefs.AppSettings appSettings = com.prinobex.jiukj.prefs.AppSettings.getInstance();
		// The next check time moves only when it has passed: at a time T after the stored value,
		// it becomes T + 600000 ms. The update manager starts either way.
		if( trigTime > appSettings.chkUpdateTime ){
			//十分钟后再检查
			appSettings.chkUpdateTime = trigTime + 600000L;
			com.prinobex.jiukj.prefs.AppSettings.save(this);
		}

		new com.prinobex.jiukj.UpdateManager().start(this, showLatestToast);
	}



	protected boolean sendMessageSafe(Message msg){
		// Returns false without posting when the activity is finishing or after releaseHandler has
		// run.
		return !isFinishing() && handler != null && handler.sendMessage(msg);
	}
	
	protected boolean sendEmptyMessageSafe(int msgId){
		return !isFinishing() && handler != null && handler.sendEmptyMessage(msgId);
	}
	
	/**
	 * 返回
	 * @param view
	 */
	public void clickBack(View view){
		onBackPressed();
	}
	
	@Override
	public void finish() {
		// The exit animation follows super.finish, and the handler is released so queued messages
		// stop arriving.
		super.finish();

		overrideExitAnim();
		releaseHandler();
	}
	
	protected void overrideEnterAnim(){
		overridePendingTransition(R.anim.am_slide_in_right, R.anim.am_slide_out_left);
	}
	
	protected void overrideExitAnim(){
		overridePendingTransition(R.anim.am_slide_in_left, R.anim.am_slide_out_right);
	}
	
	protected void releaseHandler(){
		if( handler != null ){
			// Queued work tied to this activity is cleared, then the reference is dropped so the
			// safe send methods stop posting.
			handler.removeCallbacksAndMessages(this);
		}
		handler = null;
	}
	
	/**
	 * 释放Dialog
	 */
	public void dismissDialog() {
		if (currentDialog != null && currentDialog.isShowing()) {
			currentDialog.dismiss();
		}
		currentDialog = null;
	}	
	
	/**
	 * 设置Dialog窗口
	 */
	protected void setDialogWindow() {
		// Requires currentDialog to be set, for example by an earlier showDialogLayout call.
		Window window = currentDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
	}	
	
	
	//显示加载对话框
	public void showLoadingDialog() {
		showDialogLayout(R.layout.dn_loading, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// wasPaused is cleared on create and set by onPause, so onResume checks for updates only on
		// a return after a pause, and then clears it again.
		com.prinobex.jiukj.AppBootstrap.wasPaused = false;

		//获取屏幕尺寸
		if( com.prinobex.jiukj.AppBootstrap.screenWidth <= 0 ){
			int[] result = com.prinobex.jiukj.utils.AppUtils.getScreenSize(this);

			com.prinobex.jiukj.AppBootstrap.screenWidth = result[0];
			com.prinobex.jiukj.AppBootstrap.screenHeight = result[1];
		}

		com.prinobex.jiukj.AppBootstrap.initWithReload(getApplicationContext());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//从堆栈里移除
		ActivityStack.getInstance().removeActivity(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		com.prinobex.jiukj.AppBootstrap.wasPaused = true;

		com.prinobex.jiukj.thirds.AnalyticsHelper.pauseStats(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Dismisses any dialog left open from before the pause.
		dismissDialog();

		//检查更新
		if( com.prinobex.jiukj.AppBootstrap.wasPaused && System.currentTimeMillis() > com.prinobex.jiukj.prefs.AppSettings.getInstance().chkUpdateTime ) {
			checkUpdate(true, false);
		}
		com.prinobex.jiukj.AppBootstrap.wasPaused = false;

		com.prinobex.jiukj.thirds.AnalyticsHelper.resumeStats(this);
	}
}
