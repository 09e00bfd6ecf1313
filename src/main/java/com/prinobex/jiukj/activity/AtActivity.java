/*
 * Lists the products of one activity, whose id comes from the NAME_ID intent extra, under a banner
 * pager used as the list header and above a footer. onCreate builds the views and calls reload,
 * which posts a "checkActList" request through loadPage. A parsed result is sent as message 1 and
 * any failure as 101, and onHandleMessage's cases for those codes do the UI work. Messages 2, 3
 * and 4 come from the adapters' click listeners and open a product detail, the share page or a
 * banner link. The loading flag keeps a pull-to-refresh from sending a second request while one is
 * pending.
 */
package com.prinobex.jiukj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

/**
 * Define the activity list page
 */
public class AtActivity extends BaseActivity implements View.OnClickListener, EntryEventListener,
        ShareChannels, EventIds {
    private CustomViewPager bannerPager;
    private CustomPIndicator bannerIndicator;
    private PRefreshListView listView;
    /**
     * Holds the merged list shown on screen. The adapters keep references to its product and spec
     * lists, and onDestroy resets and nulls it.
     */
    private ProductList productPage = null;
    /**
     * Set at the start of loadPage and cleared in both okhttp callbacks. The refresh listener
     * reads it to skip a reload.
     */
    private boolean loading = false;
    private SectionListView listContent = null;
    /**
     * Set true by reload and set back to false once a page has been merged.
     */
    private boolean refreshing = false;
    public int page = 1;
    private LayoutInflater inflater = null;
    private RelativeLayout bannerContainer = null;
    private BannerPagerAdapter bannerAdapter = null;
    private LinearLayout footerView = null;
    private RelativeLayout loadingLayout;
    private LinearLayout errorLayout;
    private ProductListAdapter productAdapter;
    /**
     * Taken from the last page that loaded and passed to ProductInfo.openDetail when a product is
     * opened.
     */
    private String injectJs = null;
    /**
     * The NAME_ID extra, or 0 when the intent has none. reload sends it as the argument of
     * loadPage.
     */
    private int activityId = 0;

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        // The codes 2 and 3 match ProductListAdapter's ItemClickListener and 4 matches
        // BannerPagerAdapter's ImageClickListener. In each of these, arg1 holds the adapter
        // position.
        switch (msg.what) {
            case 2:
                // getProduct returns null for a position at or past the product count.
                ProductInfo.openDetail(this.productAdapter.getProduct(msg.arg1), this, injectJs);
                break;

            case 3:
                AnalyticsHelper.trackEvent(getBaseContext(),
                        "event_id_share_main");

                ProductInfo product = this.productAdapter.getProduct(msg.arg1);
                ((AppCommon) getApplication()).setProduct(product);
                Intent intent = new Intent(getBaseContext(),
                        AtShare.class);
                startActivityWithAnim(intent, true);
                break;

            case 4:
                openBannerLink(msg.arg1);
                break;
            case 101:
                // Network error
                loadingLayout.setVisibility(View.GONE);

                // The error layout shows only when nothing has loaded yet, so a failed refresh
                // leaves an already loaded list visible and only shows the toast.
                ProductList adsList = this.getProductPage();
                if (adsList == null || adsList.getProducts().size() < 1) {
                    errorLayout.setVisibility(View.VISIBLE);
                }
                Toast.makeText(getApplicationContext(), R.string.si_net_error,
                        Toast.LENGTH_SHORT).show();
                if (this.listView != null) {
                    this.listView.onRefreshComplete();
                }
                break;
            case 1:
                errorLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                // The refresh indicator is stopped before the null check, so it also stops when
                // the message carries no list.
                if (this.listView != null) {
                    this.listView.onRefreshComplete();
                }
                ProductList otherPage = (ProductList) msg.obj;
                if (otherPage == null) return;
                mergeProductPage(otherPage);
                injectJs = otherPage.injectJs;
                break;


        }
    }

    /**
     * Replaces the shown contents with those of the new page rather than appending, then sizes the
     * banner area from the first spec and toggles the banner and footer visibility.
     */
    private void mergeProductPage(ProductList otherPage) {
        ProductList currentPage = this.getProductPage();

        // Clearing first and then copying makes the adapter's list hold only the new page's
        // products. The same list object is handed to updateProducts again.
        currentPage.clearProducts();
        ArrayList<ProductInfo> products = currentPage.getProducts();
        products.addAll(otherPage.getProducts());
        this.productAdapter.updateProducts(currentPage, products);


        // Banner specs for ad image view
        currentPage.clearSpecs();
        ArrayList<ProductSpec> specs = currentPage.getSpecs();
        specs.addAll(otherPage.getSpecs());
        // The spec list is refilled in place and passed again, so setBanners has to notify even
        // when it receives the same list.
        bannerAdapter.setBanners(specs);

        // remove data
        otherPage.clearProducts();
        // The parsed page is emptied only after addAll has copied its items into the current
        // page's own lists.
        otherPage.clearSpecs();
        refreshing = false;


        if (specs != null) {
            int count = specs.size();
            ViewGroup.LayoutParams imageLayout = this.bannerPager.getLayoutParams();
            if (count >= 1) {
                ProductSpec spec = specs.get(0);
                // A spec with a zero width or height skips resizing, which avoids dividing by
                // zero, and the pager keeps its previous size.
                if (spec.width != 0 && spec.height != 0) {
                    // Scales the height to the screen width while keeping the image's aspect
                    // ratio. For example, a 750x300 spec on a 1080-pixel screen gives 300*1080/750
                    // = 432. Multiplying before dividing keeps integer precision.
                    int height = spec.height * AppBootstrap.screenWidth
                            / spec.width;
                    imageLayout.width = AppBootstrap.screenWidth;
                    imageLayout.height = height;
                    // The spec is overwritten with the displayed size, so later readers of this
                    // spec see the screen-scaled values.
                    spec.width = imageLayout.width;
                    spec.height = imageLayout.height;
                }
                bannerIndicator.setCount(count);
                bannerIndicator.onPageSelected(bannerPager.getCurrentItem());
                bannerContainer.setVisibility(View.VISIBLE);
            } else {
                // With no banners the pager collapses to zero size and the header is hidden.
                imageLayout.width = 0;
                imageLayout.height = 0;
                bannerContainer.setVisibility(View.GONE);
                bannerIndicator.setCount(0);
            }
        } else {
            bannerContainer.setVisibility(View.GONE);
            bannerIndicator.setCount(0);
        }
        // The footer shows only while there is at least one product.
        if (products.size() > 0) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
        updateBannerPager(specs);
    }

    /**
     * Auto-scroll runs only with two or more banners. This matches BannerPagerAdapter.getCount,
     * which loops pages only in that case.
     */
    private void updateBannerPager(ArrayList<ProductSpec> banners) {
        if (banners.size() > 1) {
            bannerPager.startAutoScroll();
        } else {
            bannerPager.stopAutoScroll();
        }
    }

    private void openBannerLink(int position) {
        ProductSpec spec = bannerAdapter.getBanner(position);
        // Only specs whose linkType is zero and that have a link open the web page; others ignore the
        // click.
        if (spec != null && !AppUtils
                .isEmpty(spec.linkUrl) && spec.linkType == 0) {
            // Jump if the ad is URL
            Intent intent = new Intent(getBaseContext(),
                    AtWeb.class);
            intent.putExtra("NAME_WEBURL", spec.linkUrl);
            intent.putExtra("NAME_TITLE",
                    spec.title);
            startActivity(intent);
        }
    }

    /**
     * Do reload the current data for home page
     */
    private void reload() {
        // Despite the parameter name in loadPage, the value sent is the activity id.
        refreshing = true;
        this.loadPage(activityId);
    }

    /**
     * Do render banner view
     */
    private void initBanner() {
        // The banner is inflated with no parent and added as a list header. onCreate calls this
        // before setAdapter, which older ListView versions require for header views.
        bannerContainer = (RelativeLayout) inflater
                .inflate(R.layout.l_activity_viewpager, null);
        listContent.addHeaderView(this.bannerContainer);

        this.bannerPager = (CustomViewPager) this.bannerContainer
                .findViewById(R.id.viewpager_content);
        // Passes 6000 as the auto-scroll interval of the custom pager.
        bannerPager.setInterval(6000L);
        // Gets the activity's handler, so banner taps arrive in onHandleMessage as message 4.
        bannerAdapter = new BannerPagerAdapter(this, this.handler);
        bannerPager.setAdapter(bannerAdapter);

        bannerIndicator = (CustomPIndicator) this.bannerContainer
                .findViewById(R.id.pageindicator);
        // The indicator is both bound to the pager and registered as its page-change listener, so
        // it follows swipes. mergeProductPage sets its count.
        bannerIndicator.setViewPager(bannerPager);
        bannerPager
                .setOnPageChangeListener(bannerIndicator);
    }

    private void initFooter() {
        footerView = (LinearLayout) this.inflater.inflate(
                R.layout.l_entry_list_footer, null);
        listContent.addFooterView(footerView);
        // Hidden until mergeProductPage finds at least one product.
        footerView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.at_active_list);

        // Created before any load, so the first merge has lists to fill.
        this.productPage = new ProductList();

        Intent intent = getIntent();
        String title = intent.getStringExtra("NAME_TITLE");
        activityId = intent.getIntExtra("NAME_ID", 0);
        TextView titleView = (TextView) findViewById(R.id.text_title);
        // The title text is replaced only when the extra is non-empty. Otherwise the layout's own
        // text stays.
        if (!AppUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        this.loadingLayout = (RelativeLayout) findViewById(R.id.rlay_active_list_content_loading);
        this.errorLayout = (LinearLayout) findViewById(R.id.llay_active_list_error_retry);

        this.listView = (PRefreshListView) findViewById(R.id.lView_active_list_products);
        this.listContent = this.listView.getRefreshableView();
        this.listView
                .setOnRefreshListener(new RefreshBase.OnRefreshListener<SectionListView>() {

                    @Override
                    public void onRefresh(RefreshBase<SectionListView> refreshView) {
                        // Formats the current time with the date, time and abbreviated names, and
                        // shows it as the pull header's last-updated label.
                        String label = DateUtils.formatDateTime(
                                getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);

                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(
                                        label);

                        // Do loading data
                        if (!loading) {
                            // Skipped while a request is still pending. The pull indicator is then
                            // stopped by that request's message 1 or 101.
                            reload();
                        }


                    }
                });

        // The adapter makes its own inflater from the context. The activity's inflater is set
        // right after, because initBanner and initFooter need it.
        this.productAdapter = new ProductListAdapter(this, this.handler, listContent);

        inflater = LayoutInflater.from(this);
        // Header and footer are added before setAdapter on the next lines.
        this.initBanner();
        this.initFooter();
        this.listContent.setAdapter(this.productAdapter);


        // Loads the first page. The loading layout stays visible until message 1 or 101 hides it.
        this.reload();
    }

    @Override
    protected void onDestroy() {
        // The trade SDK is torn down before super.onDestroy runs.
        TradeHelper.destroySdk();
        super.onDestroy();
        // Releasing the adapters drops their context, handler and list references, and detaches
        // the list's scroll listener.
        if (this.productAdapter != null) {
            this.productAdapter.release();
        }
        if (this.bannerAdapter != null) {
            this.bannerAdapter.release();
        }
        if (this.productPage != null) {
            // getProductPage builds a fresh list if it is called after this point.
            this.productPage.reset();
            this.productPage = null;
        }
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A static flag that is true while this activity is paused and false once it resumes.
        AppBootstrap.wasPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppBootstrap.wasPaused = false;
    }

    /**
     * The argument is sent as the request's parameter. It is the activity id when called from
     * reload.
     */
    public void loadPage(int page) {

        this.loading = true;
        // A previous error view is hidden as soon as a new request starts.
        this.errorLayout.setVisibility(View.GONE);

        // Send request
        ApiClient.post("checkActList", ApiParser.buildActListRequest(
                page),
                AtActivity.this, new okhttp3.Callback() {

                    @Override
                    public void onResponse(okhttp3.Call call,
                                         Response result) throws IOException {
                        // Cleared before the finishing check, so the flag does not stay set for an
                        // activity that is closing.
                        loading = false;
                        // Responses that arrive after the activity started finishing are dropped
                        // without touching the views.
                        if (isFinishing())
                            return;
                        LifecycleHolder lifecycle = ApiParser
                                .parseActListFeed(result.body()
                                        .string());
                        // Only a non-null result with data and status 100 counts as success. Any
                        // other response takes the same path as a network failure.
                        if (lifecycle == null
                                || lifecycle.data == null
                                || lifecycle.status != 100) {
                            sendEmptyMessageSafe(101);
                            return;
                        }
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = lifecycle.data;

                        // The message carries lifecycle.data, not the holder. lifecycle.release is
                        // called only when sendMessageSafe returns true.
                        if (sendMessageSafe(msg)) {
                            lifecycle.release();
                        }
                    }

                    @Override
                    public void onFailure(okhttp3.Call call, IOException exception) {
                        loading = false;
                        sendEmptyMessageSafe(101);

                    }

                });
    }

    /**
     * Never returns null. It rebuilds the list if onDestroy has already cleared it.
     */
    protected ProductList getProductPage() {
        if (this.productPage == null) this.productPage = new ProductList();
        return this.productPage;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
