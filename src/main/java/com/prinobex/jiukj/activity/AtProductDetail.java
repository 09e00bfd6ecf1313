/*
 * Shows a product page, taken from the application object, in an embedded WebView with its own
 * toolbar, overflow menu, notice banner and error panel. onCreate binds views and flags, and then
 * initWebView configures the WebView and loads the URL. The WebView client sends navigations
 * through interceptUrl, which may hand links to an external shopping app, and it runs the injected
 * scripts when a page finishes. A load error posts message 1, which onHandleMessage turns into the
 * error panel; the refresh button hides it again. Touch dispatch, back presses and onClick all
 * read and change the visibility of the menu and notice layouts.
 */
package com.prinobex.jiukj.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.prinobex.jiukj.AppCommon;
import com.prinobex.jiukj.DownloadStartListener;
import com.prinobex.jiukj.R;
import com.prinobex.jiukj.api.HelpApi;
import com.prinobex.jiukj.goods.ProductInfo;
import com.prinobex.jiukj.prefs.AppSettings;
import com.prinobex.jiukj.thirds.AnalyticsHelper;
import com.prinobex.jiukj.thirds.ShareConfig;
import com.prinobex.jiukj.utils.AppUtils;

/**
 * 内置商品详情页
 */
public class AtProductDetail extends BaseActivity implements View.OnClickListener
{
	private final int FLAG_ON = 1;
	private final int FLAG_OFF = 0;
	private final int FLAG_DEFAULT = 1;
	
	/**
	 * 显示商品页面的webView
	 */
	private WebView webView = null;
	/**
	 * 页面加载进度条
	 */
	private ProgressBar progressBar = null;
	/**
	 * webView的根布局，关闭页面时通过此布局remove掉webView。
	 */
	private RelativeLayout webViewRoot = null;
	/**
	 * 是否通过淘宝客户端打开
	 */
	private boolean openInAppEnabled = false;
	
	/**
	 * 在此之前是否已经重定向之前请求到APP
	 */
	private boolean redirectedToApp = false;
	/**
	 * 为true时，进入触屏版(.m.)页面或加载出错时调用handleMobileSite()
	 */
	private boolean mobileSite = false;
	
	private LinearLayout noticeLayout;
	/**
	 * 点击更多按钮后按钮的容器布局
	 */
	private LinearLayout menuLayout = null;
	/**
	 * 点击更多按钮后出现的收藏按钮中的复选框
	 */
	private CheckBox likeCheck = null;
	/**
	 * 当网络错误时显示的布局
	 */
	private LinearLayout errorLayout;
	/**
	 * 从Application获取的商品实体类。
	 */
	private ProductInfo product = null;
	/**
	 * 入口传入的js，在页面加载完成时执行。
	 */
	private String injectJs;
	/**
	 * 商品中配置的需要注入的js
	 */
	private String pageScript;
	/**
	 * 商品链接，在此页面进行加载。
	 */
	private String productUrl = null;
	
	/**
	 * Settings are applied before the loadUrl at the end, so the first page already runs with
	 * JavaScript, DOM storage and a wide viewport.
	 */
	private void initWebView(String url)
	{
		final WebSettings settings = webView.getSettings();
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true);
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				// This runs on every finished load, including redirect hops and back or forward
				// navigations, so the scripts may execute more than once per visit.
				runInjectedScripts();
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				if (url != null)
				{
					Uri uri = Uri.parse(url);
					String host = uri.getHost();
					if (mobileSite && host != null && host.contains(".m."))
					{
						handleMobileSite();
					}
					// When interceptUrl has handled the URL, the base callback is skipped.
					if (interceptUrl(url))
						return;
				}
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Message 1 reaches onHandleMessage, which shows errorLayout; the refresh button
				// hides it again.
				sendEmptyMessageSafe(1);
				if (mobileSite)
				{
					handleMobileSite();
				}
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				// Every certificate error cancels the load rather than proceeding, so pages with
				// bad certificates do not load.
				if (handler != null)
					handler.cancel();
			};
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// An empty URL or a null view returns false, which leaves the WebView to load
				// normally.
				if (!AppUtils.isEmpty(url) && view != null)
				{
					Uri uri = Uri.parse(url);
					String scheme = uri.getScheme();
					
					// interceptUrl runs first, so its app redirects take priority over the scheme
					// rules below.
					if (interceptUrl(url))
						return true;
					
					if (scheme != null)
					{
						if (scheme.contains("wangtalk"))
						{// alibaba wang talk
							// A version code above -1 is taken to mean the messaging app is
							// installed; otherwise the WebView shows a download page instead.
							if (AppUtils.getVersionCode(getBaseContext(), "com.alibaba.mobileim") > -1)
							{
								AppUtils.openUri(getBaseContext(), url);
							}else
							{// 未安装旺旺时加载下载页
								view.loadUrl("http://wangxin.taobao.com/download/android.php");
							}
							
							return true;
						}
						else if (!scheme.contains("http"))
						{// 客户端类型的连接
							AppUtils.openUri(getBaseContext(), url);
							return true;
						}
					}
					return super.shouldOverrideUrlLoading(view, url);
				}
				return false;
			}
		});
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				super.onProgressChanged(view, newProgress);
				if (progressBar != null)
				{
					// Progress values 99 and 100 hide the bar; any value up to 98, e.g. 98, keeps
					// it visible and updates its value.
					if (newProgress > 98)
					{
						progressBar.setVisibility(View.GONE);
					}
					else
					{
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(newProgress);
					}
				}
			}
		});
		
		webView.loadUrl(url);
	}
	
	/**
	 * Compares the event's coordinates with the view's visible rectangle on screen;
	 * dispatchTouchEvent uses this to decide whether a tap fell inside the menu.
	 */
	private boolean isTouchInView(MotionEvent ev, View v)
	{
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		Rect outRect = new Rect();
		v.getGlobalVisibleRect(outRect);
		return outRect.contains(x, y);
	}
	
	/**
	 * This is a substring match on the host, so any host containing one of these fragments counts,
	 * subdomains included.
	 */
	private boolean isShopHost(String host)
	{
		return host.contains("a.m.tmall.com") || host.contains("a.m.taobao.com")
			|| host.contains("shop.m.taobao.com") || host.contains("h5.m.taobao.com")
			|| host.contains("item.taobao.com") || host.contains("item.tmall.com")
			|| host.contains("detail.tmall.com");
	}
	
	/**
	 * Hook for the touch version (.m.) of the site and for load errors; it runs only while
	 * mobileSite is true, and nothing sets that yet, so it does nothing.
	 */
	private void handleMobileSite()
	{
	}
	
	/**
	 * 通过淘宝客户端打开商品详情页。
	 */
	private boolean interceptUrl(String url)
	{
		// Returns true only when the scheme test below matches. Those URLs open in the app if its
		// version code is at least 83; otherwise the configured fallback address is loaded when it
		// is set, or nothing happens.
		if (openInAppEnabled && !redirectedToApp && !AppUtils.isEmpty(url))
		{
			Uri uri = Uri.parse(url);
			String host = uri.getHost();
			String scheme = uri.getScheme();
			if (!AppUtils.isEmpty(host) && !AppUtils.isEmpty(scheme))
			{
				boolean hasTaoApp = (AppUtils.getVersionCode(getBaseContext(), "com.taobao.taobao") >= 83);
				if (scheme.contains("taobao"))
				{
					if (hasTaoApp)
					{
						AppUtils.openUri(getBaseContext(), url);
					}
					else if (webView != null && !AppUtils.isEmpty(AppSettings.getInstance().taoDoAddr))
					{
						webView.loadUrl(AppSettings.getInstance().taoDoAddr);
					}
					return true;
				}
				else if (hasTaoApp && isShopHost(host))
				{// 此次跳转后，再次跳转不在进行重定向到app
					// The shop-host case returns false, so the WebView keeps loading the page
					// while the app also opens it; setting redirectedToApp first makes every later
					// call skip interception.
					redirectedToApp = true;
					AppUtils.openUri(getBaseContext(), url);
				}
			}
		}
		return false;
	}
	
	private void runInjectedScripts()
	{
		if (webView != null)
		{
			// injectJs, from the launching intent, runs before the product's own pageScript, and
			// each is sent as a javascript: URL.
			if (!AppUtils.isEmpty(injectJs))
				webView.loadUrl("javascript: " + injectJs);
			if (!AppUtils.isEmpty(pageScript))
				webView.loadUrl("javascript: " + pageScript);
		}
	}
	
	@Override
	protected void onHandleMessage(Message msg)
	{
		super.onHandleMessage(msg);
		if (msg.what == 1)
		{
			errorLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// An ACTION_DOWN outside the open menu closes it and consumes the event, so that tap does
		// not reach the page or the buttons beneath.
		if (menuLayout != null && ev.getAction() == MotionEvent.ACTION_DOWN
			&& menuLayout.getVisibility() == View.VISIBLE)
		{
			if (!isTouchInView(ev, menuLayout))
			{
				menuLayout.setVisibility(View.GONE);
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onBackPressed()
	{
		// Back closes the menu first, then dismisses the notice and saves that it should not show
		// again, and only after that leaves the activity.
		if (menuLayout != null && menuLayout.getVisibility() == View.VISIBLE)
		{
			menuLayout.setVisibility(View.GONE);
		}
		else if (noticeLayout != null && noticeLayout.getVisibility() == View.VISIBLE)
		{
			noticeLayout.setVisibility(View.GONE);
			AppSettings.getInstance().goodsIsShowNotice = false;
			AppSettings.save(getBaseContext());
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		
		switch (id)
		{
			case R.id.llay_goods_item_help:
			{
				Intent intent = new Intent(getBaseContext(), AtWeb.class);
				intent.putExtra("NAME_WEBURL", HelpApi.getHelpUrl());
				intent.putExtra("NAME_HIDE_HELP", true);
				startActivity(intent);
				menuLayout.setVisibility(View.GONE);
				break;
			}
			case R.id.imgView_share:
			{
				AnalyticsHelper.trackEvent(getBaseContext(), "event_id_share_detail");
				startActivityWithAnim(new Intent(getBaseContext(), AtShare.class), true);
				break;
			}
			case R.id.imgView_web_home:
			{
				// This calls the superclass directly and skips this class's menu and notice
				// handling.
				super.onBackPressed();
				break;
			}
			case R.id.imgView_web_back:
			{
				if (webView != null && webView.canGoBack())
					webView.goBack();
				break;
			}
			case R.id.imgView_web_forward:
			{
				if (webView != null && webView.canGoForward())
					webView.goForward();
				break;
			}
			case R.id.imgView_goods_item_more:
			{
				// The checkbox is synced with product.favored each time the menu opens; the like
				// item below toggles that flag in memory only.
				likeCheck.setChecked(product.favored);
				menuLayout.setVisibility(View.VISIBLE);
				break;
			}
			case R.id.llay_goods_item_like:
			{
				product.favored = !product.favored;
				likeCheck.setChecked(product.favored);
				menuLayout.setVisibility(View.GONE);
				break;
			}
			case R.id.imgView_refresh:
			{
				errorLayout.setVisibility(View.GONE);
				if (webView != null)
					webView.reload();
				break;
			}
			case R.id.imgView_goods_item_notice_close:
			{
				// This saves the setting the same way as the back-press path, so the notice stays
				// hidden on later visits.
				noticeLayout.setVisibility(View.GONE);
				AppSettings.getInstance().goodsIsShowNotice = false;
				AppSettings.save(getBaseContext());
				break;
			}
			default:
			{
				break;
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_goods_item);
		
		// If there is no product, or its URL is not a network URL, onCreate returns before any
		// view is bound and leaves webView null; onDestroy relies on its null check for this case.
		product = ((AppCommon) getApplication()).getProduct();
		if (product == null)
			return;
		
		productUrl = product.url;
		if (AppUtils.isEmpty(productUrl) || !URLUtil.isNetworkUrl(productUrl))
			return;
		
		progressBar = (ProgressBar) findViewById(R.id.progBar_goods_item_loading);
		webViewRoot = (RelativeLayout) findViewById(R.id.layout_webview_root);
		noticeLayout = (LinearLayout) findViewById(R.id.llay_goods_item_notice);
		webView = (WebView) findViewById(R.id.webview_goods_item_content);
		likeCheck = (CheckBox) findViewById(R.id.chkb_goods_item_like);
		menuLayout = (LinearLayout) findViewById(R.id.llay_goods_item_list_menu);
		errorLayout = (LinearLayout) findViewById(R.id.llay_goods_item_error);
		
		setClickById(R.id.llay_goods_item_help, this);
		setClickById(R.id.llay_goods_item_like, this);
		setClickById(R.id.imgView_share, this);
		setClickById(R.id.imgView_web_home, this);
		setClickById(R.id.imgView_web_back, this);
		setClickById(R.id.imgView_web_forward, this);
		setClickById(R.id.imgView_goods_item_more, this);
		setClickById(R.id.imgView_refresh, this);
		setClickById(R.id.imgView_goods_item_notice_close, this);
		
		webView.setDownloadListener(new DownloadStartListener(getApplicationContext()));
		
		injectJs = getIntent().getStringExtra("NAME_INJECT_JS");
		// The config flag is read first and then forced off for URLs lacking the substring checked
		// below, so in-app opening applies only to those URLs.
		openInAppEnabled = ShareConfig.getInstance().callTaobaoClient;
		if (AppSettings.getInstance().goodsIsShowNotice)
		{
			noticeLayout.setVisibility(View.VISIBLE);
		}
		
		this.pageScript = product.pageScript;
		if (!productUrl.contains("taobao"))
		{
			openInAppEnabled = false;
		}
		
		// The page loads only after injectJs, pageScript and openInAppEnabled are set, because the
		// first page's callbacks read them.
		initWebView(productUrl);
		AtShare.countShareClick(this);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (webView != null)
		{
			// The WebView is stopped, cleared and detached from webViewRoot before destroy(), so
			// it is no longer in the view hierarchy when destroyed.
			webView.stopLoading();
			webView.freeMemory();
			webView.clearView();
			webView.destroyDrawingCache();
			webView.setFocusable(true);
			webView.clearHistory();
			webViewRoot.removeView(webView);
			webView.removeAllViews();
			
			webView.destroy();
		}
	}
}
