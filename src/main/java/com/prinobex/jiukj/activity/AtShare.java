/*
 * Shows a grid of share channels and sends either the current product or an invitation to the app
 * itself to the chosen channel. onCreate reads the mode from the intent; in product mode it closes
 * at once when the application holds no product. A grid click builds title, content and image from
 * ShareConfig templates, logs an analytics event, and hands off to QQShareHelper or
 * WXEntryActivity, each of which is given the inherited handler. onHandleMessage then removes the
 * waiting dialog and finishes the screen. The static helpers decide when the app-share mode opens.
 */
package com.prinobex.jiukj.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinobex.jiukj.AppCommon;
import com.prinobex.jiukj.R;
import com.prinobex.jiukj.wxapi.WXEntryActivity;

public class AtShare extends BaseActivity implements View.OnClickListener, EntryEventListener, ShareChannels, com.prinobex.jiukj.thirds.EventIds {

	//平台列表
	private GridView gridView = null;

	//平台列表适配器
	private ShareAdapter adapter = null;

	//当前选择的平台
	private int platformPos = 0;


	//商品数据
	private com.prinobex.jiukj.goods.ProductList dataHolder = null;
	
	//分享信息
	private com.prinobex.jiukj.goods.ProductInfo shareInfo = null;
	
	//是否已点击分享
	private boolean hasShared = false;
	
	//QQ分享处理器
	private com.prinobex.jiukj.thirds.QQShareHelper shareHelper = null;
	
	//分享平台
	private int platformType = 0;
	
	//应用分享配置
	private com.prinobex.jiukj.thirds.ShareConfig appConfig = null;
	
	//是否分享应用
	private boolean isShareApp = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_share);
		
		//分享配置
		appConfig = com.prinobex.jiukj.thirds.ShareConfig.getInstance();
		
		//分享数据
		Intent intent = getIntent();
		platformPos = intent.getIntExtra("NAME_POS", 0);
		isShareApp = intent.getBooleanExtra("NAME_SHARE_APP", false);
		// In app-share mode a missing product is allowed, because every text comes from
		// ShareConfig instead.
		shareInfo = ((AppCommon)getApplication()).getProduct();
		if( !isShareApp && shareInfo == null ) {
			finish();
			return;
		}
		
		TextView text = null;
		
		Button button = (Button) findViewById(R.id.btn_share_cancel);
		button.setOnClickListener(this);

		// App-share mode swaps in the configured title, shows the QR layout and relabels the
		// cancel button.
		if( isShareApp ) {
			//分享标题文本
			text = (TextView) findViewById(R.id.text_share_title);
			text.setText(appConfig.shareAppUiTitle);

			//二维码布局
			findViewById(R.id.layout_share_qr).setVisibility(View.VISIBLE);
			
			//关闭
			button.setText(R.string.si_share_app_refuse);
		}
		

		gridView = (GridView) findViewById(R.id.gridview_platform);
		// Each shareItems row supplies an icon resource at index 0 and a label resource at index
		// 1, as ShareAdapter.getView reads them. The grid position picks the channel in the switch
		// below.
		adapter = new ShareAdapter(getApplicationContext(), shareItems);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Activity context = AtShare.this;
				
				// Positions 0 and 1 break out of the switch to show QQ waiting dialog 51.
				// Positions 2 and 3 show waiting dialog 52 before sharing and then return. Any
				// other position does nothing.
				switch (position) {
				case 0://QQ空间
					platformType = 0;
					
					shareQzone(context);
					
					// The share call runs before the support check. When QQ is unsupported, no
					// waiting dialog is shown and the screen stays open.
					if( !com.prinobex.jiukj.thirds.QQShareHelper.isQQSupported(context) ) {
						return;
					}
					break;
				case 1://QQ好友
					platformType = 1;

					shareQq(context);
					// Unlike position 0, an unsupported QQ closes the screen here.
					if( !com.prinobex.jiukj.thirds.QQShareHelper.isQQSupported(context) ) {
						finish();
						return;
					}
					break;
				case 2://微信朋友圈
					showDialog(52);
					platformType = 2;
					shareWxCircle(context);
					hasShared = true;
					return;
				case 3://微信好友
					showDialog(52);
					platformType = 3;
					shareWxFriend(context);
					hasShared = true;
					return;
				default:
					return;
				}
				
				//显示QQ等待提示
				showDialog(51);
			}
		});
	}
	
	/**
	 * 创建提示对话框
	 * @deprecated
	 */
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		CharSequence message = null;
		
		// Both ids build a ProgressDialog in the same style and differ only in message. The dialog
		// is shown here, and removeDialog in onHandleMessage takes it down. Other ids go to the
		// superclass.
		switch( id ) {
		case 51:
			dialog = new ProgressDialog(this, R.style.progress_dialog);
			message = getText(R.string.si_share_waitting_qq);
			break;
		case 52:
			dialog = new ProgressDialog(this, R.style.progress_dialog);
			message = getText(R.string.si_share_waitting);
			break;
		default:
			return super.onCreateDialog(id);
		}
		
		dialog.setMessage(message);
		dialog.show();
		
		return dialog;
	}
	
	//消息处理
	@Override
	protected void onHandleMessage(Message message) {
		// The superclass handles id 101 first.
		super.onHandleMessage(message);

		int id = message.what;
		
		// Ids 51 to 54 end the QQ waiting dialog 51. Id 57 ends dialog 52 and toasts success when
		// arg1 is 1, and failure for any other value. Every other id returns before finish, so
		// unrelated messages leave the screen open.
		switch( id ) {
		case 51://QQ分享成功
		case 52://QQ分享失败
		case 53://QQ分享取消
		case 54://QQ分享错误
			removeDialog(51);
			break;
		case 57://微信分享结果消息
			removeDialog(52);

			Toast.makeText(getApplicationContext(), message.arg1 == 1?R.string.si_share_success:R.string.si_share_failed, Toast.LENGTH_SHORT).show();
			break;
		default:
			return;
		}

		finish();
	}
	
	/**
	 * 统计分享应用的点击次数
	 * @param context
	 */
	public static void countShareClick(Context context) {
		com.prinobex.jiukj.thirds.ShareConfig config = com.prinobex.jiukj.thirds.ShareConfig.getInstance();
		// Clicks are counted only until alreadyShared is set, and the counters are saved right
		// away.
		if( !config.alreadyShared ) {
			config.shareAppClickCount++;
			com.prinobex.jiukj.thirds.ShareConfig.saveCounters(context);
		}
	}
	/**
	 * 尝试启动分享应用
	 * @param context
	 * @param force true强制启动，忽略分享成功标识
	 */
	public static boolean startShareApp(Activity context, boolean force) {
		com.prinobex.jiukj.thirds.ShareConfig config = com.prinobex.jiukj.thirds.ShareConfig.getInstance();
		
		// Without force, the screen opens only once the click count reaches the total. With a
		// total of 3, a count of 2 returns false and a count of 3 goes on to launch.
		if( !force ) {
			if( config.alreadyShared ) {
				return false;
			}
			
			if( config.shareAppClickCount < config.shareAppClickTotal ){
				return false;
			}
		}

		// The flag is set and saved before launch, so later non-forced calls return false at the
		// check above; a forced call still opens the screen.
		if( !config.alreadyShared ) {
			config.alreadyShared = true;
			
			com.prinobex.jiukj.thirds.ShareConfig.saveCounters(context);
		}

		Intent intent = new Intent(context, AtShare.class);
		intent.putExtra("NAME_SHARE_APP", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		
		return true;
	}

	/**
	 * 检查应用分享状态的，选择性打开分享对话框
	 * @param context
	 * @return 是否打开了分享界面
	 */
	public static boolean startShareAppFrom(BaseActivity context) {
		// Unlike startShareApp, this ignores the click counter and never sets alreadyShared, so it
		// opens the screen on every call until the flag is set.
		boolean checked = com.prinobex.jiukj.thirds.ShareConfig.getInstance().alreadyShared;
		if( !checked ) {
			Intent intent = new Intent(context, AtShare.class);
			intent.putExtra("NAME_SHARE_APP", true);
			// Passing true plays the slide-in enter animation after the launch.
			context.startActivityWithAnim(intent, true);
		}
		
		return !checked;
	}

	
	//分享邀请
	private void shareWxFriend(Activity activity) {
		String title = null;
		String content = null;
		String imageUrl = null;
		String eventId = null;

		// App mode uses the configured texts unchanged. Product mode fills the Wx templates
		// through buildShareText, which falls back to the product title.
		if( isShareApp ) {
			title = appConfig.shareAppWxTitle;
			content = appConfig.shareAppWxContent;
			imageUrl = appConfig.shareAppIconUrl;
			eventId = "ed_share_app_wx_friend";
		}
		else {
			title = buildShareText(appConfig.shareWxTitle, shareInfo.title);
			content = buildShareText(appConfig.shareWxContent, shareInfo.title);
			imageUrl = shareInfo.imageUrl;
			eventId = "event_id_share_wx_friend";
		}
		
		com.prinobex.jiukj.thirds.AnalyticsHelper.trackEvent(getApplicationContext(), eventId);
		
		// The inherited handler is passed along so the outcome can be posted back to this
		// activity.
		WXEntryActivity.shareToWxFriend(activity, title, content, imageUrl, getShareUrl(4), handler);
	}
	//分享邀请
	private void shareWxCircle(Activity activity) {
		String title = null;
		String content = null;
		String imageUrl = null;
		String eventId = null;

		// Same text selection as shareWxFriend; only the event ids, the share URL argument and the
		// WXEntryActivity call differ.
		if( isShareApp ) {
			title = appConfig.shareAppWxTitle;
			content = appConfig.shareAppWxContent;
			imageUrl = appConfig.shareAppIconUrl;
			eventId = "ed_share_app_wx_circle";
		}
		else {
			title = buildShareText(appConfig.shareWxTitle, shareInfo.title);
			content = buildShareText(appConfig.shareWxContent, shareInfo.title);
			imageUrl = shareInfo.imageUrl;
			eventId = "event_id_share_wx_circle";
		}
		
		com.prinobex.jiukj.thirds.AnalyticsHelper.trackEvent(getApplicationContext(), eventId);
		
		WXEntryActivity.shareToWxCircle(activity, title, content, imageUrl, getShareUrl(3), handler);
	}

	/**
	 * QQ分享
	 * @param activity
	 */
	private void shareQq(Activity activity) {
		// The helper is built once per activity, reused by both QQ channels and released in
		// onDestroy.
		if( shareHelper == null ) {
			shareHelper = new com.prinobex.jiukj.thirds.QQShareHelper(this, handler);
		}
		
		String title = null;
		String content = null;
		String imgUrl = null;
		String eventId;
		
		if( isShareApp ) {
			title = appConfig.shareAppQQTitle;
			content = appConfig.shareAppQQContent;
			imgUrl = appConfig.shareAppIconUrl;
			eventId = "ed_share_app_qq";
		}
		else {
			title = buildShareText(appConfig.shareQQTitle, shareInfo.title);
			content = buildShareText(appConfig.shareQQContent, shareInfo.title);
			imgUrl = shareInfo.imageUrl;
			eventId = "event_id_share_qq";
		}
		
		com.prinobex.jiukj.thirds.AnalyticsHelper.trackEvent(getApplicationContext(), eventId);
		
		shareHelper.shareToQQ(title, content, getShareUrl(1), imgUrl);
	}
	
	//qq空间
	private void shareQzone(Activity activity) {
		if( shareHelper == null ) {
			shareHelper = new com.prinobex.jiukj.thirds.QQShareHelper(this, handler);
		}
		
		String title = null;
		String content = null;
		String comment = null;
		String imgUrl = null;
		String eventId;
		
		if( isShareApp ) {
			title = appConfig.shareAppQQTitle;
			content = appConfig.shareAppQQContent;
			comment = appConfig.shareAppQQComment;
			imgUrl = appConfig.shareAppIconUrl;
			eventId = "ed_share_app_qzone";
		}
		else {
			title = buildShareText(appConfig.shareQQTitle, shareInfo.title);
			content = buildShareText(appConfig.shareQQContent, shareInfo.title);
			// The comment has no product fallback. An empty template or a missing product field
			// yields an empty string.
			comment = buildShareText(appConfig.shareQQComment, "");
			imgUrl = shareInfo.imageUrl;
			eventId = "event_id_share_qzone";
		}
		
		com.prinobex.jiukj.thirds.AnalyticsHelper.trackEvent(getApplicationContext(), eventId);
		
		// shareToQZone takes the comment before the content, unlike the order used when building
		// them.
		shareHelper.shareToQZone(title, comment, content, getShareUrl(0), imgUrl);
	}
	
	private String getShareUrl(int platform) {
		//分享链接
		if( com.prinobex.jiukj.prefs.AppSettings.getInstance() != null ) {
			com.prinobex.jiukj.prefs.AppSettings appSettings = com.prinobex.jiukj.prefs.AppSettings.getInstance();
			if( !com.prinobex.jiukj.utils.AppUtils.isEmpty(appSettings.shareUrl) && !appSettings.shareUrl.equals("http://a.app.qq.com/o/simple.jsp?pkgname=com.prinobex.jiukj") ) {
				return appSettings.shareUrl;
			}
		}
		return "http://a.app.qq.com/o/simple.jsp?pkgname=com.prinobex.jiukj";
	}
	
	//构建分享文本
	private String buildShareText(String orgText, String fallback) {
		// Returns fallback if shareInfo, the template, title or priceText is missing or
		// empty.
		if( shareInfo == null || com.prinobex.jiukj.utils.AppUtils.isEmpty(orgText) || com.prinobex.jiukj.utils.AppUtils.isEmpty(shareInfo.title) || com.prinobex.jiukj.utils.AppUtils.isEmpty(shareInfo.priceText) ) {
			return fallback;
		}

		// Replaces <title> with title and <price> with priceText, then decodes the HTML to plain
		// text. For example, "Buy <title> for <price>" with "Cup" and "9.9" becomes "Buy Cup for
		// 9.9". The field values are copied literally.
		return Html.fromHtml(orgText.replace("<title>", shareInfo.title).replace("<price>", shareInfo.priceText)).toString();
	}

	@Override
	public void onClick(View v) {
		switch( v.getId() ) {
		// Cancel goes through onBackPressed so the app-share cancel event is logged here as well.
		case R.id.btn_share_cancel:
			onBackPressed();
			break;
		}
	}
	
	//事件统计
	@Override
	public void onBackPressed() {
		// The cancel event is logged only in app-share mode; product sharing closes without
		// tracking.
		if( isShareApp ) {
			com.prinobex.jiukj.thirds.AnalyticsHelper.trackEvent(getApplicationContext(), "ed_share_app_cancel");
		}
		
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	

	/**
	 * 适配器
	 *
	 */
	class ShareAdapter extends BaseAdapter {
		private Context context = null;
		private int[][] items = null;
		private LayoutInflater inflater = null;
		
		/**
		 * The inflater comes from the application context that onCreate passes in.
		 */
		public ShareAdapter(Context context, int[][] items) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			this.items = items;
		}
		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			// Rows are never looked up through the adapter; the click listener works from the
			// position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused; icon and label are rebound on every call, so no stale
			// content carries over.
			if( convertView == null ) {
				convertView = inflater.inflate(R.layout.ig_share_plat, null);
			}
			
			ImageView imageView = (ImageView) convertView.findViewById(R.id.image_icon);
			imageView.setImageResource(items[position][0]);
			
			TextView textView = (TextView) convertView.findViewById(R.id.text_platform);
			textView.setText(items[position][1]);
			
			return convertView;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Fields are cleared after super.onDestroy, and the QQ helper is released before its
		// reference is dropped.
		shareInfo = null;
		dataHolder = null;
		appConfig = null;
		
		if(shareHelper != null){
			shareHelper.release();
			shareHelper = null;
		}
		gridView = null;
		adapter = null;
	}

	
}
