/*
 * Hosts one web page passed in the launch intent, with back, forward, refresh, help and home
 * controls and an error panel. onCreate validates the URL and sets up the title and buttons;
 * loadWebPage then configures the WebView and its clients. Every navigation passes through
 * shouldOverrideUrlLoading, which can hand URLs to external apps through handleTaobaoUrl and
 * AppUtils.openUri. Load errors post MSG_LOAD_ERROR to the inherited handler, and onHandleMessage
 * then shows the error panel.
 */
package com.prinobex.jiukj.activity;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.prinobex.jiukj.R;

/**
 * 网页承载
 */
public class AtWeb extends BaseActivity implements View.OnClickListener {

	//加载出错
	private final int MSG_LOAD_ERROR = 1;
	//默认
	private final int STATE_NONE = 0;
	
	//网络地址
	private String webUrl = null;

	private WebView webView = null;
	private ProgressBar progressBar = null;
	private LinearLayout errorLayout = null;
	private RelativeLayout webRoot = null;
	
	/**
	 * isTaobaoEnabled is copied from ShareConfig.callTaobaoClient in onCreate. hasRedirected
	 * limits the host redirect in handleTaobaoUrl to once per activity.
	 */
	private boolean isTaobaoEnabled = false;
	private boolean hasRedirected = false;

	/**
	 * 加载网页
	 * @param webUrl
	 */
	private void loadWebPage(String webUrl) {
		WebSettings settings = webView.getSettings();
		//支持HTML5的新特性
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setAppCacheEnabled(true);
	    settings.setUseWideViewPort(true);
	    settings.setLoadWithOverviewMode(true);
	    settings.setSavePassword(false);
	    settings.setSaveFormData(false);
		//启用js
		settings.setJavaScriptEnabled(true);
		//支持缩放
		settings.setSupportZoom(true);

		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Sent through sendEmptyMessageSafe, so nothing is posted once the activity is
				// finishing or its handler is released.
				sendEmptyMessageSafe(MSG_LOAD_ERROR);
			}


			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling means a page with any certificate error does not load.
				if( handler != null ){
					handler.cancel();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false leaves the load to the WebView.
				if( com.prinobex.jiukj.utils.AppUtils.isEmpty(url) || view == null ){
					return false;
				}

				String scheme = Uri.parse(url).getScheme();

				// handleTaobaoUrl runs before the scheme checks below, so its rules take
				// precedence.
				if( handleTaobaoUrl(url) ){
					return true;
				}

				if( scheme != null ) {
					//启动在线
					if( scheme.contains("wangtalk") ) {
						// Only a version code above -1 opens the URL externally. Otherwise a
						// download page is loaded in the WebView instead.
						if( com.prinobex.jiukj.utils.AppUtils.getVersionCode(getBaseContext(), "com.alibaba.mobileim") > -1 ){
							com.prinobex.jiukj.utils.AppUtils.openUri(getBaseContext(), url);
						}
						else{
							view.loadUrl("http://wangxin.taobao.com/download/android.php");
						}
						return true;
					}
					else if( !scheme.contains("http") ){
						com.prinobex.jiukj.utils.AppUtils.openUri(getBaseContext(), url);
						return true;
					}
				}

				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		webView.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				if ( progressBar == null ){
					return;
				}

				// Progress runs from 0 to 100, so only a complete load hides the bar.
				if( newProgress > 99 ){
					progressBar.setVisibility(View.GONE);
				}
				else{
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
			}
		});
		webView.loadUrl(webUrl);
	}

	private boolean isTaobaoHost(String host){
		// The match is by substring, so any host containing one of these names, including longer
		// subdomains, counts.
		return host.contains("a.m.tmall.com")
				|| host.contains("a.m.taobao.com")
				|| host.contains("shop.m.taobao.com")
				|| host.contains("h5.m.taobao.com")

				|| host.contains("item.taobao.com")
				|| host.contains("item.tmall.com")
				|| host.contains("detail.tmall.com");
	}

	private boolean handleTaobaoUrl(String url){
		// When the feature is disabled, a redirect has already happened, or the URL is empty, the
		// URL is left to the caller.
		if( !isTaobaoEnabled || hasRedirected || com.prinobex.jiukj.utils.AppUtils.isEmpty(url) ){
			return false;
		}

		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		String scheme = uri.getScheme();

		if( com.prinobex.jiukj.utils.AppUtils.isEmpty(host) || com.prinobex.jiukj.utils.AppUtils.isEmpty(scheme) ){
			return false;
		}
		//淘宝客户端版本是否可用
		boolean isTaobaoInstalled = com.prinobex.jiukj.utils.AppUtils.getVersionCode(getBaseContext(), "com.taobao.taobao") >= 83;

		// URLs with this scheme are always consumed. They are opened externally, or, without a
		// usable client, replaced by AppSettings.taoDoAddr when that is set; with no address
		// nothing loads.
		if( scheme.contains("taobao") ){
			if( isTaobaoInstalled ){
				com.prinobex.jiukj.utils.AppUtils.openUri(getBaseContext(), url);
			}
			else{
				if( webView != null && !com.prinobex.jiukj.utils.AppUtils.isEmpty(com.prinobex.jiukj.prefs.AppSettings.getInstance().taoDoAddr) ){
					webView.loadUrl(com.prinobex.jiukj.prefs.AppSettings.getInstance().taoDoAddr);
				}
			}
			return true;
		}

		// A matching web host is opened externally only once, yet false is still returned, so the
		// WebView loads the same page too.
		if( isTaobaoInstalled && isTaobaoHost(host) ){
			hasRedirected = true;
			com.prinobex.jiukj.utils.AppUtils.openUri(getBaseContext(), url);
		}

		return false;
	}
	
	@Override
	protected void onHandleMessage(Message message) {
		super.onHandleMessage(message);
		
		if( message.what == MSG_LOAD_ERROR ) {
			errorLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back walks the page history first and leaves the screen only when there is none.
		if( webView != null && webView.canGoBack() ){
			webView.goBack();
		}
		else{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch( v.getId() ) {
		case R.id.imgView_refresh:
			errorLayout.setVisibility(View.GONE);
			if( webView != null ){
				webView.reload();
			}
			break;
		case R.id.imgView_help:
			errorLayout.setVisibility(View.GONE);
			if( webView != null ){
				webView.loadUrl(com.prinobex.jiukj.api.HelpApi.getHelpUrl());
			}
			break;
		case R.id.imgView_web_back:
			if( webView != null && webView.canGoBack() ){
				webView.goBack();
			}
			break;
		case R.id.imgView_web_forward:
			if( webView != null && webView.canGoForward() ){
				webView.goForward();
			}
			break;
		case R.id.imgView_web_home:
			// Calls the superclass back handling directly, closing the screen without walking the
			// page history.
			super.onBackPressed();
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_web);
		
		Intent intent = getIntent();
		webUrl = intent.getStringExtra("NAME_WEBURL");
		
		isTaobaoEnabled = com.prinobex.jiukj.thirds.ShareConfig.getInstance().callTaobaoClient;
		
		boolean hide = intent.getBooleanExtra("NAME_TITLE_HIDE", false);

		// URLUtil.isNetworkUrl accepts only http and https. Any other URL closes the screen before
		// the views are looked up, so webView stays null and onDestroy skips its cleanup.
		if( webUrl == null || !URLUtil.isNetworkUrl(webUrl) ) {
			super.onBackPressed();
			return;
		}
		else{
			if( hide ){
				findViewById(R.id.tlay_head).setVisibility(View.GONE);
			}

			String title = intent.getStringExtra("NAME_TITLE");
			if( com.prinobex.jiukj.utils.AppUtils.isEmpty(title) ){
				setTextRes(R.id.text_title, R.string.si_mobile_tb);
			}
			else{
				setTextById(R.id.text_title, title);
			}

			if( intent.getBooleanExtra("NAME_HIDE_HELP", false) ){
				findViewById(R.id.imgView_help).setVisibility(View.GONE);
			}
		}
		progressBar = (ProgressBar) findViewById(R.id.progBar_loading);
		webRoot = (RelativeLayout) findViewById(R.id.rlay_webview_root);
		errorLayout = (LinearLayout) findViewById(R.id.llay_error);
		//加载网页
		webView = (WebView) findViewById(R.id.webview_content);

		setClickById(R.id.imgView_refresh, this);
		setClickById(R.id.imgView_web_home, this);
		setClickById(R.id.imgView_web_back, this);
		setClickById(R.id.imgView_web_forward, this);

		setClickById(R.id.imgView_help, this);

		//网页下载
		webView.setDownloadListener(new com.prinobex.jiukj.DownloadStartListener(getApplicationContext()));

		loadWebPage(webUrl);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		errorLayout = null;
		// The WebView is stopped and detached from webRoot before it is destroyed.
		if( webView != null ){
			webView.stopLoading();
			webView.freeMemory();
			webView.clearView();
			webView.destroyDrawingCache();
			webView.setFocusable(true);
			webRoot.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
		}
	}

	
}
