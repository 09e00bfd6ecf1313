/*
 * Shows the web page named in the launching intent inside a WebView, with refresh, back, forward,
 * home and help buttons around it. onCreate reads the URL, title and visibility flags from the
 * intent extras and closes the screen at once when the URL is missing or not http or https.
 * Otherwise it binds the views and buttons and hands the URL to loadPage, which configures the
 * WebView, cancels loads that hit certificate errors and drives the progress bar. Back navigation
 * walks the page history before leaving the screen, and onDestroy stops and destroys the WebView.
 */
package com.prinobex.jiukj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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

import com.prinobex.jiukj.DownloadStartListener;
import com.prinobex.jiukj.R;
import com.prinobex.jiukj.api.HelpApi;
import com.prinobex.jiukj.thirds.ShareConfig;
import com.prinobex.jiukj.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class AtBaichuanCoupon extends BaseActivity
	implements android.view.View.OnClickListener{

	private final int defaultState = 1;
	private final int defaultMode = 0;
	
	private String url = null;
	private LinearLayout errorLayout;
	private WebView webView = null;
	private ProgressBar progressBar = null;
	private RelativeLayout webRoot = null;
	private boolean callTaobaoClient = false;
	private boolean initialized = false;
	private String jqueryScript;
	private String injectedScript = "$(\".temai-search\").hide();" +
			"window.onscroll=function(){}";
	
	/**
	 * Configures the WebView and starts loading; it must run after onCreate has bound webView,
	 * which it dereferences without a null check.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadPage(String url){
		WebSettings webSettings = webView.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setUseWideViewPort(true); //将图片调整到适合webview的⼤大⼩小
		webSettings.setLoadWithOverviewMode(true); // 缩放⾄至屏幕的⼤大⼩小
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		// JavaScript is switched on here, which is why the lint warning for it is suppressed on
		// this method.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		
	    WebViewClient wvClient = new WebViewClient(){
			@Override	
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				if( handler != null) {
					handler.cancel();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,String url) {
				return false;
			}
		};
	 	
	    //设置Web视图  
	    webView.setWebViewClient (wvClient);

	    webView.setWebChromeClient(new WebChromeClient(){
	    	@Override
	    	public void onProgressChanged(WebView view, int newProgress) {
	    		super.onProgressChanged(view, newProgress);
	    		if(progressBar != null) {
		    		// Progress runs from 0 to 100, so only 100 hides the bar; a value such as 99
		    		// keeps it visible and sets it to 99.
		    		if(newProgress>99){
		    			progressBar.setVisibility(View.GONE);
		    		}else{
		    			progressBar.setVisibility(View.VISIBLE);
		    			progressBar.setProgress(newProgress);
		    		}
	    		}
	    	}
	    });
	    webView.loadUrl(url);
	}
	
	/**
	 * Downloads the resource at link and returns it as text in the platform default charset. It
	 * blocks the calling thread until the body is read, and it returns null when the URL is
	 * malformed, the connection or a read fails, or the body is empty.
	 */
	private String fetchText(String link){
		String ret = null;
		try {
			URL url = new URL(link);
			try (InputStream inputStream = url.openStream()) {
            byte[] temp = new byte[1024];    
            int count = 0;
            ByteArrayOutputStream bos= new ByteArrayOutputStream();
            while ((count = inputStream.read(temp)) > 0) {    
            	bos.write(temp, 0, count);
                // ret is rebuilt from the whole buffer after each chunk, so once the loop stops at
                // the end of the stream it holds the full body.
                ret = bos.toString();   
             }
			}
		} catch (Exception e) {}
		return ret;
	}
	
    @Override
    protected void onHandleMessage(Message msg){
    	super.onHandleMessage(msg);
    	switch(msg.what){
	    	// 1: 显示错误页面
	    	case 1:
	    		// The error overlay stays up until the refresh or help button hides it again.
	    		errorLayout.setVisibility(View.VISIBLE);
	    		break;
    	}
    }
    
    @Override
    public void onBackPressed(){
    	// Hardware back steps through the page history first and closes the screen only when there
    	// is no page left to go back to.
    	if(webView != null && webView.canGoBack()){
			webView.goBack();
    	}else{
    		super.onBackPressed();
    	}
    }
	
	@Override
	public void onClick(View view){
		int id = view.getId();		
		switch(id){
		case R.id.imgView_refresh:
			errorLayout.setVisibility(View.GONE);
			if(webView != null) webView.reload();
			break;
		case R.id.imgView_web_back:
			if(webView != null && webView.canGoBack()){
				webView.goBack();
			}
			break;
		case R.id.imgView_web_forward:
			if(webView != null && webView.canGoForward()){
				webView.goForward();
			}
			break;
		case R.id.imgView_web_home:
			// Home skips the page history and leaves the screen straight away through the base
			// class.
			super.onBackPressed();
			break;
		case R.id.imgView_help:
			errorLayout.setVisibility(View.GONE);
			if(webView != null) webView.loadUrl(HelpApi.getHelpUrl());
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_web);
		Intent intent = getIntent();
		url = intent.getStringExtra("NAME_WEBURL");
		callTaobaoClient = ShareConfig.getInstance().callTaobaoClient;
		boolean hideTitle = intent.getBooleanExtra("NAME_TITLE_HIDE", false);
		// A missing or non-network URL closes the screen before any view is looked up, so webView
		// stays null and onDestroy's null check covers this path.
		if(url == null || !URLUtil.isNetworkUrl(url)){
			super.onBackPressed();
			return;
		}
		
		if(hideTitle) findViewById(R.id.tlay_head).setVisibility(View.GONE);
		String title = intent.getStringExtra("NAME_TITLE");
		// Without a title extra, the title bar falls back to a string resource.
		if(AppUtils.isEmpty(title)){
			setTextRes(R.id.text_title, R.string.si_mobile_tb);
		}else{
			setTextById(R.id.text_title, title);
		}
		boolean hideHelp = intent.getBooleanExtra("NAME_HIDE_HELP", false);
		if(hideHelp) findViewById(R.id.imgView_help).setVisibility(View.GONE);
		
		progressBar = (ProgressBar) findViewById(R.id.progBar_loading);
		webRoot = (RelativeLayout) findViewById(R.id.rlay_webview_root);
		errorLayout = (LinearLayout) findViewById(R.id.llay_error);
		webView = (WebView) findViewById(R.id.webview_content);
		
		setClickById(R.id.imgView_refresh, this);
		setClickById(R.id.imgView_web_home, this);
		setClickById(R.id.imgView_web_back, this);
		setClickById(R.id.imgView_web_forward, this);
		setClickById(R.id.imgView_help, this);
		
		webView.setDownloadListener(new DownloadStartListener(getApplicationContext()));
		// This download finishes before the page load starts, and the field is null if it fails.
		jqueryScript = fetchText("http://code.jquery.com/mobile/1.4.5/jquery.mobile-1.4.5.min.js");
		loadPage(url);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		
		errorLayout = null;
		// The WebView is stopped, taken out of its parent and destroyed along with this screen.
		if(webView != null){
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
