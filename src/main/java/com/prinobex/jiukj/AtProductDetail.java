/*
 * Shows the product held by the application object in a WebView, with navigation, refresh, a
 * favorite menu, a one-time tip and a share action. onCreate reads the product and stops early if
 * its URL is missing or not a network URL; otherwise it wires the buttons, web clients and
 * settings and loads the URL. The web clients receive this activity and can call injectScripts,
 * which runs the intent script and then the product script as javascript: URLs. They can also call
 * handleTaobaoUrl, which hands Taobao links to the Taobao client. Outside touches and the back key
 * close the menu and tip overlays first, and dismissing the tip is saved in AppConfig.
 */
package com.prinobex.jiukj;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.prinobex.jiukj.common.AppInfo;
import com.prinobex.jiukj.config.AppConfig;
import com.prinobex.jiukj.model.Product;
import com.prinobex.jiukj.thirds.Analytics;
import com.prinobex.jiukj.thirds.ShareConfig;
import com.prinobex.jiukj.util.StringUtils;

public class AtProductDetail extends BaseActivity implements View.OnClickListener {

    WebView webView = null;
    ProgressBar progressBar = null;
    private RelativeLayout toolbar = null;
    /**
     * Forced off in onCreate unless the first URL contains "taobao", so Taobao handling only
     * applies to pages that started on such a URL.
     */
    boolean taobaoEnabled = false;
    /**
     * Set the first time a listed Taobao or Tmall web link is sent to the client; after that,
     * handleTaobaoUrl lets every link through.
     */
    boolean redirected = false;

    private boolean shouldReload = false;
    private String url = null;

    /**
     * Script read from the NAME_INJECT_JS intent extra, while jsAfterLoad comes from the product.
     */
    String jsBeforeLoad;
    String jsAfterLoad;

    private LinearLayout menuLayout = null;
    private CheckBox favoriteBox = null;

    private LinearLayout tipLayout = null;

    private Product product = null;

    private LinearLayout loadingLayout;

    void injectScripts() {
        // Each non-empty script runs as a javascript: URL, the intent script first; nothing runs
        // when the web view was never created.
        if (webView != null) {
            if (!StringUtils.isEmpty(jsBeforeLoad)) {
                webView.loadUrl("javascript: " + jsBeforeLoad);
            }
            if (!StringUtils.isEmpty(jsAfterLoad)) {
                webView.loadUrl("javascript: " + jsAfterLoad);
            }
        }
    }

    // returns true when the link must not be loaded by the web view
    boolean handleTaobaoUrl(String link) {
        boolean handled = false;
        if (taobaoEnabled && !redirected && !StringUtils.isEmpty(link)) {
            Uri uri = Uri.parse(link);
            String host = uri.getHost();
            String scheme = uri.getScheme();
            if (!StringUtils.isEmpty(host) && !StringUtils.isEmpty(scheme)) {
                boolean clientReady = StringUtils.getVersionCode(getBaseContext(), "com.taobao.taobao") >= 83;
                if (scheme.contains("taobao")) {
                    if (clientReady) {
                        StringUtils.openInTaobao(getBaseContext(), link);
                    } else if (webView != null && !StringUtils.isEmpty(AppConfig.getInstance().taobaoFallbackUrl)) {
                        webView.loadUrl(AppConfig.getInstance().taobaoFallbackUrl);
                    }
                    handled = true;
                } else if (clientReady && (host.contains("a.m.tmall.com") || host.contains("a.m.taobao.com")
                        || host.contains("shop.m.taobao.com") || host.contains("h5.m.taobao.com")
                        || host.contains("item.taobao.com") || host.contains("item.tmall.com")
                        || host.contains("detail.tmall.com"))) {
                    redirected = true;
                    StringUtils.openInTaobao(getBaseContext(), link);
                }
            }
        }
        return handled;
    }

    boolean needsReload() {
        return shouldReload;
    }

    @Override
    protected final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                // Shows the loading overlay, which the refresh button hides again before
                // reloading.
                loadingLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A down touch outside the visible menu's on-screen bounds closes the menu and is
        // consumed, so the tap does not also reach the view beneath it.
        if (this.menuLayout != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.menuLayout.getVisibility() == View.VISIBLE) {
                View view = this.menuLayout;
                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                if (!rect.contains(x, y)) {
                    this.menuLayout.setVisibility(View.GONE);
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // The back key closes the menu first, then the tip, and only otherwise leaves; closing the
        // tip saves showTip as false so it stays hidden in later sessions.
        if (menuLayout != null && menuLayout.getVisibility() == View.VISIBLE) {
            menuLayout.setVisibility(View.GONE);
        } else if (tipLayout != null && tipLayout.getVisibility() == View.VISIBLE) {
            tipLayout.setVisibility(View.GONE);
            AppConfig config = AppConfig.getInstance();
            config.showTip = false;
            AppConfig.save(getBaseContext());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.backButton:
                // Leaves through the inherited handler directly, bypassing the menu and tip checks
                // in onBackPressed.
                super.onBackPressed();
                break;
            case R.id.backForwardButton:
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            case R.id.forwardButton:
                if (webView != null && webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            case R.id.tipButton:
                tipLayout.setVisibility(View.GONE);
                AppConfig config = AppConfig.getInstance();
                config.showTip = false;
                AppConfig.save(getBaseContext());
                break;
            case R.id.refreshButton:
                loadingLayout.setVisibility(View.GONE);
                if (webView != null)
                    webView.reload();
                break;
            case R.id.favoriteButton:
                // Syncs the checkbox from product.favorite before the menu opens, so the two
                // match.
                favoriteBox.setChecked(product.favorite);
                menuLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.helpButton:
                intent = new Intent(getBaseContext(), AtWeb.class);
                intent.putExtra("NAME_WEBURL", AppInfo.getHelpUrl());
                intent.putExtra("NAME_HIDE_HELP", true);
                startActivity(intent);
                menuLayout.setVisibility(View.GONE);
                break;
            case R.id.favoriteItem:
                // Toggles the flag and reports it. Going from false to true shows favorite_add and
                // posts type 1, and going back shows favorite_remove and posts type 0.
                product.favorite = !product.favorite;
                final boolean favorite = product.favorite;
                final int textId = (favorite) ? R.string.favorite_add : R.string.favorite_remove;
                Toast.makeText(getBaseContext(), textId, Toast.LENGTH_SHORT).show();
                int type = favorite ? 1 : 0;
                JkjService.postUpdateMessage(product.id, type, product);
                favoriteBox.setChecked(favorite);
                menuLayout.setVisibility(View.GONE);
                break;
            case R.id.shareButton:
                Analytics.logEvent(getBaseContext(), "event_id_share_detail");
                intent = new Intent(getBaseContext(), AtShare.class);
                startPage(intent, true);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        Application app = getApplication();
        JkjApp jkjApp = (JkjApp) app;
        this.product = jkjApp.getProduct();
        // Each early return leaves webView null, so the screen shows the bare layout and onDestroy
        // skips the web view cleanup.
        if (this.product == null)
            return;

        this.url = product.url;
        if (StringUtils.isEmpty(this.url))
            return;

        // Only http and https URLs are loaded.
        if (!URLUtil.isNetworkUrl(this.url))
            return;

        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.toolbar = (RelativeLayout) findViewById(R.id.navigationBar);
        this.tipLayout = (LinearLayout) findViewById(R.id.tipLayout);

        this.webView = (WebView) findViewById(R.id.webview);
        this.favoriteBox = (CheckBox) findViewById(R.id.favoriteBox);
        this.menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
        this.loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);

        bindClick(R.id.helpButton, this);
        bindClick(R.id.favoriteItem, this);
        bindClick(R.id.shareButton, this);
        bindClick(R.id.backButton, this);
        bindClick(R.id.backForwardButton, this);
        bindClick(R.id.forwardButton, this);
        bindClick(R.id.favoriteButton, this);
        bindClick(R.id.refreshButton, this);
        bindClick(R.id.tipButton, this);

        webView.setDownloadListener(new DownloadStartListener(getApplicationContext()));

        jsBeforeLoad = getIntent().getStringExtra("NAME_INJECT_JS");
        ShareConfig tsConfig = ShareConfig.getInstance();
        taobaoEnabled = tsConfig.enabled;
        AppConfig config = AppConfig.getInstance();
        if (config.showTip) {
            tipLayout.setVisibility(View.VISIBLE);
        }

        jsAfterLoad = product.jsAfter;

        // taobaoEnabled comes from ShareConfig but is forced off unless the product URL contains
        // "taobao".
        if (!this.url.contains("taobao")) {
            taobaoEnabled = false;
        }

        final String firstUrl = this.url;
        WebSettings settings = webView.getSettings();

        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        // Passwords and form data are not stored; JavaScript stays on because injectScripts relies
        // on javascript: URLs.
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClientImpl(this));
        webView.setWebChromeClient(new WebChromeClientImpl(this));
        webView.loadUrl(firstUrl);

        AtShare.incrementShareCount((Context) this);
    }// end onCreate

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops loading, clears the view, removes it from the toolbar and only then destroys it;
        // the null check covers the early returns in onCreate.
        if (webView != null) {
            webView.stopLoading();
            webView.freeMemory();
            webView.clearView();
            webView.destroyDrawingCache();
            webView.setFocusable(true);
            webView.clearHistory();

            toolbar.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }

}
