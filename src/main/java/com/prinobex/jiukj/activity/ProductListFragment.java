/*
 * Shows one tab of products as a pull-to-refresh list with a banner header and a footer.
 * onCreateView builds the view once and starts loadData, which posts a request through ApiClient;
 * the callback parses the reply and hands the result, or an error, to a Handler as messages. The
 * handler merges data into the fragment's own ProductList, drives the loading and error views, and
 * also serves item taps, share and banner clicks from the adapters. Subclasses choose the
 * request's type through cacheType and store a per-tab expiry; a refresh is requested when the tab
 * is visible and that expiry has passed.
 */
package com.prinobex.jiukj.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import okhttp3.Response;

import com.prinobex.jiukj.AppBootstrap;
import com.prinobex.jiukj.AppCommon;
import com.prinobex.jiukj.R;
import com.prinobex.jiukj.adapter.BannerPagerAdapter;
import com.prinobex.jiukj.adapter.ProductListAdapter;
import com.prinobex.jiukj.api.ApiClient;
import com.prinobex.jiukj.api.ApiParser;
import com.prinobex.jiukj.base.LifecycleHolder;
import com.prinobex.jiukj.goods.ProductInfo;
import com.prinobex.jiukj.goods.ProductList;
import com.prinobex.jiukj.goods.ProductSpec;
import com.prinobex.jiukj.goods.Resettable;
import com.prinobex.jiukj.prefs.AppSettings;
import com.prinobex.jiukj.thirds.AnalyticsHelper;
import com.prinobex.jiukj.thirds.EventIds;
import com.prinobex.jiukj.thirds.dialog.TradeHelper;
import com.prinobex.jiukj.utils.AppUtils;
import com.prinobex.jiukj.view.CustomPIndicator;
import com.prinobex.jiukj.view.CustomViewPager;
import com.prinobex.pull.PRefreshListView;
import com.prinobex.pull.RefreshBase;
import com.prinobex.pull.widget.SectionListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class ProductListFragment extends BaseFragment implements
        EntryEventListener, ShareChannels, EventIds {

    private ProductListAdapter productAdapter;
    private PRefreshListView listView;
    private RelativeLayout loadingView;
    private LinearLayout errorView;
    private CustomViewPager bannerPager;
    private CustomPIndicator bannerIndicator;
    /**
     * Created lazily by getProductPage and kept across loads; each response's lists are copied
     * into it by mergeData.
     */
    protected ProductList productPage = null;
    protected boolean visible = false;
    /**
     * Set by loadData before each request and cleared by mergeData.
     */
    private boolean loading = false;
    /**
     * Becomes the request's category, e.g. 2 sends "tp_2"; subclasses set it in their
     * constructors.
     */
    public int cacheType = 1;

    private Handler handler = null;
    /**
     * True while a request is in flight; pull-to-refresh starts no new request until a callback
     * clears it.
     */
    private boolean refreshing = false;
    private SectionListView listContent = null;
    private LayoutInflater inflater = null;
    private RelativeLayout bannerContainer = null;
    private BannerPagerAdapter bannerAdapter = null;
    private LinearLayout footerView = null;
    /**
     * Taken from the last loaded page and passed to the product detail screen.
     */
    private String injectJs = null;
    protected Context appContext = null;
    private Thread worker = null;

    public ProductListFragment() {
        // Bound to the looper of the thread that constructs the fragment; every UI change from a
        // network reply goes through here.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages arriving after the fragment is gone only release their payload.
                if (isMarkedDetached()) {
                    if (msg.obj != null && msg.obj instanceof Resettable) {
                        Resettable releaseTarget = (Resettable) msg.obj;
                        releaseTarget.reset();
                    }
                    return;
                }
                int msgId = msg.what;
                switch (msgId) {
                    // Sent by refreshIfExpired to show the list's refreshing state.
                    case 19:
                        if (listView != null) {
                            listView.setRefreshing(true);
                        }
                        break;
                    // Carries the loaded ProductList in obj.
                    case 1:
                        errorView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }

                        // A null page ends handling with the list hidden and injectJs
                        // unchanged.
                        ProductList page = (ProductList) msg.obj;
                        if (page == null) {
                            return;
                        }
                        // Copies the page into productPage and sizes the banner before the list is
                        // shown.
                        mergeData(page);
                        listView.setVisibility(View.VISIBLE);
                        // Reissues a refresh if this tab is visible and its expiry is still unset
                        // or past.
                        refreshIfExpired();
                        injectJs = page.injectJs;
                        break;
                    // Sent when the request fails or the reply is not a success; the error view
                    // appears only when nothing has been loaded before.
                    case 101:
                        loadingView.setVisibility(View.GONE);
                        ProductList currentPage = getProductPage();
                        if (currentPage == null
                                || currentPage.getProducts().size() < 1) {
                            errorView.setVisibility(View.VISIBLE);
                        }
                        Toast.makeText(getActivity(), R.string.si_net_error,
                                Toast.LENGTH_SHORT).show();
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                        break;

                    // arg1 is the product position in the adapter; the product is stored on the
                    // application object before the share screen opens.
                    case 3:
                        AnalyticsHelper.trackEvent(appContext,
                                "event_id_share_main");
                        // share
                        ProductInfo product = productAdapter.getProduct(msg.arg1);
                        if (product != null) {
                            ((AppCommon) appContext).setProduct(product);
                            Intent intent = new Intent(appContext, AtShare.class);
                            startActivity(intent);
                        }
                        break;
                    // arg1 is the product position; the detail screen also gets injectJs from the
                    // last load.
                    case 2:
                        // more about the product.
                        ProductInfo p = productAdapter.getProduct(msg.arg1);
                        ProductInfo.openDetail(p, getActivity(), injectJs);
                        break;
                    case 4:
                        // banner click.
                        openItem(msg.arg1);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Replaces, rather than appends, the kept products and banners with the new page's, then
     * empties the new page's lists so that object no longer holds them.
     */
    private void mergeData(ProductList page) {
        ProductList currentPage = getProductPage();
        // Keeps the same ProductList instance so the adapter continues to see one object across
        // loads.
        currentPage.bulletin = page.bulletin;
        currentPage.clearProducts();
        ArrayList<ProductInfo> currentItems = currentPage.getProducts();
        currentItems.addAll(page.getProducts());
        productAdapter.updateProducts(currentPage, currentItems);

        currentPage.clearSpecs();
        ArrayList<ProductSpec> currentBanners = currentPage.getSpecs();
        currentBanners.addAll(page.getSpecs());
        bannerAdapter.setBanners(currentBanners);

        page.clearProducts();
        page.clearSpecs();
        loading = false;
        if (currentBanners != null) {
            int count = currentBanners.size();
            ViewGroup.LayoutParams lp = bannerPager.getLayoutParams();
            if (count >= 1) {
                ProductSpec banner = currentBanners.get(0);
                // The first banner's width and height give the ratio; height scales to
                // full width, e.g. 750x300 at width 1080 gives 432.
                if (banner.width != 0 && banner.height != 0) {
                    int h = banner.height * AppBootstrap.screenWidth
                            / banner.width;
                    lp.width = AppBootstrap.screenWidth;
                    lp.height = h;
                    // Stores the scaled size back on the banner, keeping the ratio for later
                    // merges.
                    banner.width = lp.width;
                    banner.height = lp.height;
                }
                bannerIndicator.setCount(count);
                bannerIndicator.onPageSelected(bannerPager.getCurrentItem());
                bannerContainer.setVisibility(View.VISIBLE);
            } else {
                lp.width = 0;
                lp.height = 0;
                bannerContainer.setVisibility(View.GONE);
                bannerIndicator.setCount(0);
            }
        } else {
            bannerContainer.setVisibility(View.GONE);
            bannerIndicator.setCount(0);
        }

        // The footer shows only once there is at least one product.
        if (currentItems.size() > 0) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }

        updateBannerVisibility(currentBanners);
    }

    /**
     * Auto-scroll runs only with two or more banners; zero or one stops it.
     */
    private void updateBannerVisibility(ArrayList<ProductSpec> banners) {
        if (banners.size() > 1) {
            bannerPager.startAutoScroll();
        } else {
            bannerPager.stopAutoScroll();
        }
    }

    /**
     * An expiry of 0 or less counts as expired, so the base class, whose getCacheExpiry returns 0,
     * is always expired.
     */
    private boolean isCacheExpired() {
        long expiryTime = getCacheExpiry();
        return expiryTime <= 0 || System.currentTimeMillis() > expiryTime;
    }

    /**
     * Returns false when it asked for a refresh, true when the cache is still fresh or the tab is
     * hidden.
     */
    private boolean refreshIfExpired() {
        if (visible && isCacheExpired()) {
            sendEmptyMessageIfAlive(19);
            return false;
        }
        return true;
    }

    private void requestRefresh() {
        loading = true;
        loadData(123, cacheType, 0);
    }

    private void requestLoad() {
        loadData(123, cacheType, 0);
    }

    private void initList() {
        listView = (PRefreshListView) rootView
                .findViewById(R.id.lView_entry_lv_products);
        listContent = listView.getRefreshableView();
        // The label shows the time this pull happened; a pull during a running request only
        // updates the label.
        listView.setOnRefreshListener(new RefreshBase.OnRefreshListener<SectionListView>() {
            @Override
            public void onRefresh(RefreshBase<SectionListView> refreshView) {
                // Do work to refresh the list here.
                String label = DateUtils.formatDateTime(appContext,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                if (!refreshing) {
                    requestRefresh();
                }
            }
        });

        // Gets the handler so its rows can send the share and detail messages.
        productAdapter = new ProductListAdapter(appContext, handler,
                listContent);
    }

    /**
     * Needs listContent and productAdapter from initList; the banner header is added before
     * setAdapter is called on the list.
     */
    private void initBanner() {
        bannerContainer = (RelativeLayout) inflater.inflate(
                R.layout.l_activity_viewpager, null);
        listContent.addHeaderView(bannerContainer);
        listContent.setAdapter(productAdapter);
        bannerPager = (CustomViewPager) bannerContainer
                .findViewById(R.id.viewpager_content);
        // Auto-scroll interval for the banners, in milliseconds.
        bannerPager.setInterval(6000);
        bannerAdapter = new BannerPagerAdapter(appContext, handler);
        bannerPager.setAdapter(bannerAdapter);
        bannerIndicator = (CustomPIndicator) bannerContainer
                .findViewById(R.id.pageindicator);
        bannerIndicator.setViewPager(bannerPager);
        bannerPager.setOnPageChangeListener(bannerIndicator);
    }

    /**
     * Added after the adapter is set, and hidden until mergeData finds products.
     */
    private void initFooter() {
        footerView = (LinearLayout) inflater.inflate(
                R.layout.l_entry_list_footer, null);
        listContent.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
    }

    /**
     * Does nothing here; each subclass stores the expiry in its own AppSettings field.
     */
    protected void setCacheExpiry(AppSettings settings, long time) {
    }

    protected long getCacheExpiry() {
        return 0;
    }

    /**
     * Now plus ten minutes, e.g. a load at 12:00 sets an expiry of 12:10 in epoch milliseconds.
     */
    private long computeExpiry() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 10);
        return cal.getTimeInMillis();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        // A kept view is returned as is, so initialisation and the first load run once per
        // fragment instance.
        if (rootView != null) {
            return rootView;
        }
        appContext = getActivity().getApplicationContext();
        inflater = layoutInflater;
        rootView = layoutInflater.inflate(R.layout.l_entry_content, viewGroup,
                false);
        loadingView = (RelativeLayout) rootView
                .findViewById(R.id.rlay_content_loading);
        errorView = (LinearLayout) rootView.findViewById(R.id.llay_error_retry);

        // initList, initBanner, initFooter must run in this order, since each uses views or
        // adapters set up by the one before.
        initList();
        initBanner();
        initFooter();
        requestLoad();
        return rootView;
    }

    public void loadData(int message, int type, int offset) {
        // errorView is set only in onCreateView, so calls before the view exists do nothing.
        if (errorView == null) {
            return;
        }
        refreshing = true;
        errorView.setVisibility(View.GONE);
        ProductList allProducts = getProductPage();
        // The full-screen loading view appears only when nothing has been loaded yet; otherwise
        // the old list stays visible during the request.
        if (allProducts == null || allProducts.getProducts().size() < 1) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }

        loading = true;
        String method = "checkData";
        String catId = "tp_" + type;
        org.json.JSONObject params = ApiParser.buildDataRequest(catId,
                AppSettings.getInstance().appListVer);
        Activity activityContext = getActivity();
        okhttp3.Callback callback = new okhttp3.Callback() {
            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // Cleared before the detached check so a later pull can start a request again.
                refreshing = false;
                if (isMarkedDetached()) {
                    return;
                }
                long currentTime = 0;
                // The server's time is not supplied; 0 is passed in its place.
                LifecycleHolder helper = ApiParser.parseFeed(response.body()
                        .string(), currentTime);
                // Only status 100 with non-null data counts as success; anything else is reported
                // as message 101.
                if (helper == null || helper.data == null
                        || helper.status != 100) {
                    sendEmptyMessageIfAlive(101);
                    return;
                }
                AppSettings settings = AppSettings.getInstance();
                // The expiry is written only while a load is marked in progress.
                if (loading) {
                    long expires = computeExpiry();
                    setCacheExpiry(settings, expires);
                }

                Message msg = new Message();
                msg.what = 1;
                msg.obj = helper.data;
                msg.arg1 = type;
                // helper.release() runs only when the message was actually queued.
                if (sendMessageIfAlive(msg)) {
                    helper.release();
                }
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                refreshing = false;
                sendEmptyMessageIfAlive(101);
            }
        };

        ApiClient.post(method, params, activityContext, callback);
    }

    /**
     * Returns whether the message was queued; false once the fragment is detached or its activity
     * is gone.
     */
    protected boolean sendMessageIfAlive(Message msg) {
        if (isMarkedDetached() || handler == null) {
            return false;
        }
        handler.sendMessage(msg);
        return true;
    }

    protected boolean sendEmptyMessageIfAlive(int what) {
        if (isMarkedDetached() || handler == null) {
            return false;
        }
        handler.sendEmptyMessage(what);
        return true;
    }

    @Override
    protected void markDetached() {
        super.markDetached();
        if (handler != null) {
            // Removes pending callbacks and messages whose token is this fragment.
            handler.removeCallbacksAndMessages(this);
        }
    }

    /**
     * Also treats a missing handler or appContext, a null activity or a finishing activity as
     * detached.
     */
    @Override
    protected boolean isMarkedDetached() {
        if (super.isMarkedDetached() || handler == null || appContext == null) {
            return true;
        }

        Activity a = getActivity();
        return a == null || a.isFinishing();
    }

    /**
     * Never returns null, so callers can read the product list without checking.
     */
    protected ProductList getProductPage() {
        if (productPage == null) {
            productPage = new ProductList();
        }
        return productPage;
    }

    private void openItem(int position) {
        ProductSpec banner = bannerAdapter.getBanner(position);
        if (banner == null) {
            return;
        }

        Intent intent = null;
        // A linkType of 0 marks a link banner; any other value opens an activity by the banner's
        // id.
        if (banner.linkType == 0) {
            String url = banner.linkUrl;
            if (AppUtils.isEmpty(url)) {
                return;
            }
            // These links go to TradeHelper with the banner's URL and get no title extra.
            if (banner.isTkUrl) {
                TradeHelper.openUrl(getActivity(), banner.linkUrl);
                return;
            }
            intent = new Intent(appContext, AtWeb.class);
            intent.putExtra("NAME_WEBURL", url);
        } else {
            intent = new Intent(appContext, AtActivity.class);
            intent.putExtra("NAME_ID", banner.id);
        }
        // Both the web page and the activity screen receive the banner's title.
        intent.putExtra("NAME_TITLE", banner.title);
        startActivity(intent);
    }

    /**
     * visible is stored even before the adapter exists, so the first reply's refreshIfExpired sees
     * the current state.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible) {
        visible = isVisible;
        if (productAdapter == null) {
            return;
        }
        // The list is redrawn only when no refresh was requested.
        if (isVisible && refreshIfExpired()) {
            productAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getActivity().getApplicationContext();
    }


    @Override
    public void onDestroyView() {
        // Calls BaseFragment's version, setting the flag without clearing the handler queue, so
        // replies arriving after this only release their data.
        super.markDetached();
        super.onDestroyView();
        if (productAdapter != null) {
            productAdapter.release();
        }
        if (bannerAdapter != null) {
            bannerAdapter.release();
        }
        // productPage survives view teardown; resetting it leaves it empty for the next view.
        if (productPage != null) {
            productPage.reset();
        }
    }
}
