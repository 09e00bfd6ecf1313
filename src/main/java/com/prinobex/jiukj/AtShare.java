/*
 * A share screen that sends either the current product or the app itself to the QQ, Qzone, WX
 * timeline or WX session targets. onCreate reads the NAME_SHARE_APP extra and the product stored
 * on the application object. Outside share-app mode with no product, it finishes at once. The
 * static shareTo* helpers take the activity as an argument and pick texts from AppConfig: app
 * texts as they are, or product texts filled through formatText. Each then logs an analytics event
 * and hands off with the URL from getShareUrl(). The static launch methods and incrementShareCount
 * read and persist the shared flag and share counter in AppConfig.
 */
package com.prinobex.jiukj;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinobex.jiukj.config.ServerConfig;
import com.prinobex.jiukj.model.Product;
import com.prinobex.jiukj.thirds.ActivityCallback;
import com.prinobex.jiukj.thirds.Analytics;
import com.prinobex.jiukj.thirds.AppConfig;
import com.prinobex.jiukj.thirds.TencentShare;
import com.prinobex.jiukj.util.StringUtils;
import com.prinobex.jiukj.wxapi.WXEntryActivity;

public class AtShare extends BaseActivity implements View.OnClickListener, RequestListener, LoadListener, ActivityCallback {		
	
	private ShareAdapter shareAdapter;
	private GridView gridView;
	
	/**
	 * product comes from the application object; shareState is the AppConfig instance;
	 * shareAppMode comes from the NAME_SHARE_APP extra.
	 */
	Product product;
	TencentShare tencentShare;
	
	AppConfig shareState;
	boolean shareAppMode;
		
	public AtShare() {
		product = null;
		tencentShare = null;
		shareState = null;
		shareAppMode = false;
	}
		
	// fills the <title> and <price> placeholders with the current product
	private String formatText(String tags, String value) {
		// Falls back to value when there is no product, the template is empty, or the title or
		// price is empty. Title and price are copied literally.
		if( product != null && !StringUtils.isEmpty(tags) && !StringUtils.isEmpty(product.title) && !StringUtils.isEmpty(product.price) ) {
			String text = tags.replace("<title>", product.title);
			text = text.replace("<price>", product.price);
			// Html.fromHtml turns the filled template into plain text, dropping markup and
			// decoding entities, so tags in a title are lost too.
			text = Html.fromHtml(text).toString();
			return text;
		}
		return value;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}		
	
	/**
	 * Does nothing once the app has been shared; otherwise it adds one to the counter and saves
	 * the config straight away.
	 */
	public static void incrementShareCount(Context context) {
		final AppConfig config = AppConfig.getInstance();
		if( config.shared ) {
			return;
		}
		
		config.shareCount += 1;		
		AppConfig.save(context);
	}
	
	// opens the share-app page when forced, or once the share count reaches the threshold
	public static boolean launch(Activity act, boolean once) {
		final AppConfig config = AppConfig.getInstance();		
		// Unless forced, it opens only when not yet shared and the counter has reached the
		// threshold. Example: count 2 with threshold 3 returns false; count 3 proceeds.
		if( !once ) {
			if( config.shared || config.shareCount < config.shareThreshold ) {
				return false;
			}
		}
		
		// The shared flag is set and saved before launching, so the automatic path opens this page
		// at most once.
		if( !config.shared ) {
			config.shared = true;
			AppConfig.save(act);
		}
		
		final Intent intent = new Intent(act, AtShare.class);
		intent.putExtra("NAME_SHARE_APP", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		act.startActivity(intent);
		
		return true;
		
	}
	
	/**
	 * Returns true when it opened the share page and false when the app is already shared; unlike
	 * launch, it neither checks the counter nor sets the shared flag.
	 */
	public static boolean launchFromPage(BaseActivity act) {
		boolean shared = true;
		final AppConfig config = AppConfig.getInstance();
		
		if( config.shared ) {
			shared = false;
		} else {
			final Intent intent = new Intent(act, AtShare.class);
			intent.putExtra("NAME_SHARE_APP", true);
			act.openActivity(intent, true);
		}
		return shared;
	}
	
	/**
	 * Returns position unchanged; share is not read.
	 */
	static int resolvePosition(AtShare share, int position) {
		return position;
	}
	
	static boolean canShare(AtShare share, boolean z) {
		return true;
	}
	
	static void shareToQQ(AtShare share, Activity activity) {
		// Created on first use and reused for later shares from this activity; onDestroy releases
		// it.
		if( share.tencentShare == null ) {
			share.tencentShare = new TencentShare(share, share.handler);
		}
		
		String title;
		String summary;
		String imageUrl;
		String eventId;
		if( share.shareAppMode ) {
			title = share.shareState.appShareTitle;
			summary = share.shareState.appShareSummary;
			imageUrl = share.shareState.appShareImage;
			eventId = "ed_share_app_qq";
		} else {
			// In product mode, both title and summary fall back to the product title when a
			// template cannot be filled.
			title = share.formatText(share.shareState.productShareTitle, share.product.title);
			summary = share.formatText(share.shareState.productShareSummary, share.product.title);
			imageUrl = share.product.imageUrl;
			eventId = "event_id_share_qq";
		}
		
		Analytics.onEvent(share.getApplicationContext(), eventId);
		share.tencentShare.shareToQQ(title, summary, getShareUrl(), imageUrl);
	}
	
	static void shareToQzone(AtShare share, Activity activity) {
		if( share.tencentShare == null ) {
			share.tencentShare = new TencentShare(share, share.handler);
		}
		
		String title;
		String summary;
		String text;
		String imageUrl;
		String eventId;
		if( share.shareAppMode ) {
			title = share.shareState.appShareTitle;
			summary = share.shareState.appShareSummary;
			text = share.shareState.appQzoneText;
			imageUrl = share.shareState.appShareImage;
			eventId = "ed_share_app_qzone";
		} else {
			title = share.formatText(share.shareState.productShareTitle, share.product.title);
			summary = share.formatText(share.shareState.productShareSummary, share.product.title);
			// The Qzone text falls back to an empty string rather than the title.
			text = share.formatText(share.shareState.productQzoneText, "");
			imageUrl = share.product.imageUrl;
			eventId = "event_id_share_qzone";
		}
		
		Analytics.onEvent(share.getApplicationContext(), eventId);
		share.tencentShare.shareToQzone(title, text, summary, getShareUrl(), imageUrl);
	}
	
	/**
	 * The WX helpers don't use the TencentShare object; they call WXEntryActivity's static methods
	 * with the activity's handler.
	 */
	static void shareToWxCircle(AtShare share, Activity activity) {
		String title;
		String description;
		String imageUrl;
		String eventId;
		if( share.shareAppMode ) {
			title = share.shareState.appWxTitle;
			description = share.shareState.appWxDescription;
			imageUrl = share.shareState.appShareImage;
			eventId = "ed_share_app_wx_circle";
		} else {
			title = share.formatText(share.shareState.productWxTitle, share.product.title);
			description = share.formatText(share.shareState.productWxDescription, share.product.title);
			imageUrl = share.product.imageUrl;
			eventId = "event_id_share_wx_circle";
		}
		
		Analytics.onEvent(share.getApplicationContext(), eventId);
		WXEntryActivity.shareToTimeline(activity, title, description, imageUrl, getShareUrl(), share.handler);
	}
	
	static void shareToWxFriend(AtShare share, Activity activity) {
		String title;
		String description;
		String imageUrl;
		String eventId;
		if( share.shareAppMode ) {
			title = share.shareState.appWxTitle;
			description = share.shareState.appWxDescription;
			imageUrl = share.shareState.appShareImage;
			eventId = "ed_share_app_wx_friend";
		} else {
			title = share.formatText(share.shareState.productWxTitle, share.product.title);
			description = share.formatText(share.shareState.productWxDescription, share.product.title);
			imageUrl = share.product.imageUrl;
			eventId = "event_id_share_wx_friend";
		}
		
		Analytics.onEvent(share.getApplicationContext(), eventId);
		WXEntryActivity.shareToSession(activity, title, description, imageUrl, getShareUrl(), share.handler);
	}
	
	/**
	 * Starts from a built-in default and uses the server config's download URL instead when it
	 * exists, is non-empty and differs from the default.
	 */
	static String getShareUrl() {
		String shareUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.prinobex.jiukj";
		if( ServerConfig.getInstance() != null ) {
			ServerConfig serverConfig = ServerConfig.getInstance();
			if( !StringUtils.isEmpty(serverConfig.downloadUrl) 
				&& !serverConfig.downloadUrl.equals(shareUrl)) {
				shareUrl = serverConfig.downloadUrl;
			}									
		}
		return shareUrl;
	}
	
	@Override
	protected final void handleMessage(Message msg) {
        super.handleMessage(msg);
        
        switch( msg.what ) {
        // Messages 51 to 54 each remove the sending dialog (51) and close the screen.
        case 51:
        	{
        		this.removeDialog(51);
        		finish();
        	}
        	break;
        case 52:
        	{
        		this.removeDialog(51);
        		finish();
        	}
        	break;
        case 53:
        	{
        		this.removeDialog(51);
        		finish();
        	}
        	break;
        case 54:
        	{
        		this.removeDialog(51);
        		finish();
        	}
        	break;
        case 57:
        	{
        		this.removeDialog(52);        		
        		// arg1 equal to 1 selects the plain success text; any other value selects the hide
        		// variant.
        		final int stringRes = msg.arg1 == 1 ? R.string.share_product_qq_success: R.string.share_product_qq_hide_success;
        		Toast.makeText(getApplicationContext(), stringRes, Toast.LENGTH_SHORT).show();
        		finish();
        	}
        	break;
        default:        	
        	break;
        }		
	}	
	
	@Override
	public void onBackPressed() {
		// Only share-app mode logs a cancel event; a product share just closes.
		if( shareAppMode ) {
			Analytics.onEvent(getApplicationContext(), "ed_share_app_cancel");
		}
		
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		switch( view.getId() ) {
		case R.id.btnBack:	
			{
				onBackPressed();
			}
			break;				
		}
	}		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		
		shareState = AppConfig.getInstance();
		
		final Intent intent = getIntent();
		final int pos = intent.getIntExtra("NAME_POS", 0);
		shareAppMode = intent.getBooleanExtra("NAME_SHARE_APP", false);
		
		JkjApp app = (JkjApp) getApplication();
		product = app.getShareProduct();
		
		// Finishing here skips all view setup, so gridView and shareAdapter stay null for this
		// instance.
		if( !shareAppMode && product == null ) {
			finish();
		} else {							
			Button closeBtn = (Button) findViewById(R.id.btnBack);
			closeBtn.setOnClickListener(this);
			
			// Share-app mode takes its title from the config, shows the extra items layout and
			// relabels the close button.
			if( shareAppMode ) {
				TextView title = (TextView) findViewById(R.id.txtTitle);
				title.setText(shareState.shareAppTitle);					
				
				LinearLayout layout = (LinearLayout) findViewById(R.id.viewShareAppItems);
				layout.setVisibility(View.VISIBLE);
				
				closeBtn.setText(R.string.btn_later_use);
			}
			
			gridView = (GridView) findViewById(R.id.gridview);
			shareAdapter = new ShareAdapter(this, getApplicationContext(), callback);
			gridView.setAdapter(shareAdapter);
			gridView.setOnItemClickListener(new ShareItemClickListener(this));
		}
	}
		
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
        // Dialog 51 shows the sending text and dialog 52 the generating text; handleMessage
        // removes them with removeDialog, so a later show builds a new one.
        Dialog dialog;
        
        ProgressDialog progressDialog;
        switch (id) {
        case 51:                      	
            progressDialog = new ProgressDialog(this, R.style.My_Dialog);
            dialog = progressDialog;
            progressDialog.setMessage(getText(R.string.share_product_sending));
            progressDialog.show();
            break;
        case 52:
            progressDialog = new ProgressDialog(this, R.style.My_Dialog);
            dialog = progressDialog;
            progressDialog.setMessage(getText(R.string.share_product_generate));
            progressDialog.show();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        
        return dialog;        
    }	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Drops the product and config references and releases the TencentShare helper if one was
		// created.
		product = null;
		shareState = null;
		
		if( tencentShare != null ) {
			tencentShare.release();
			tencentShare = null;
		}
		
		gridView = null;
		shareAdapter = null;
	}		
}
