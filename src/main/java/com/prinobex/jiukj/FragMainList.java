/*
 * Shows the home product list with a banner ViewPager as its list header, and loads its data
 * either from a one-time LoadThread or from a network DataTask. onCreateView builds the views and
 * calls loadData; results come back through onDataLoaded, which, when the load was a refresh,
 * writes the cursor, times and items to the stores. It then posts the ItemBundle to the fragment's
 * handler so showBundle can fill the adapters. The requesting flag chooses between the cache path
 * and the network path. onVisibilityChanged and tryRefresh decide when a pull-to-refresh starts on
 * their own.
 */
package com.prinobex.jiukj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prinobex.jiukj.model.BannerItem;
import com.prinobex.jiukj.model.CardData;
import com.prinobex.jiukj.model.ExtraData;
import com.prinobex.jiukj.model.FeedData;
import com.prinobex.jiukj.model.Item;
import com.prinobex.jiukj.model.ItemBundle;
import com.prinobex.jiukj.model.ItemListResult;
import com.prinobex.jiukj.model.ListData;
import com.prinobex.jiukj.config.ChannelState;
import com.prinobex.jiukj.config.ChannelStore;
import com.prinobex.jiukj.config.ItemDao;
import com.prinobex.jiukj.d.DataTask;
import com.prinobex.jiukj.d.TaskFactory;
import com.prinobex.jiukj.d.TaskListener;
import com.prinobex.jiukj.task.Event;
import com.prinobex.jiukj.task.Result;
import com.prinobex.jiukj.util.CommonUtils;
import com.prinobex.jiukj.thirds.ThirdPartyListener;
import com.prinobex.jiukj.view.CustomPIndicator;
import com.prinobex.jiukj.view.CustomViewPager;
import com.prinobex.pull.PRefreshListView;
import com.prinobex.pull.views.PinnedListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 主页面的商品列表，顶部带活动ViewPager。
 */
public class FragMainList extends FragBase implements DataListener, TaskListener
        , ThirdPartyListener {

    /**
     * Pull-to-refresh wrapper; the real list is the PinnedListView it hands back from
     * getRefreshableView.
     */
    PRefreshListView refreshListView;
    PinnedListView pinnedListView = null;

    protected ChannelState channelState = null;
    protected ItemBundle itemBundle = null;
    protected Context context = null;

    MainItemAdapter adapter;//用来对ListView和item布局进行配置
    private LayoutInflater inflater = null;//布局控件映射器.
    private View contentView;
    RelativeLayout headerLayout = null;
    LinearLayout footerLayout = null;
    RelativeLayout loadingLayout;
    LinearLayout errorLayout;
    CustomViewPager viewPager;
    CustomPIndicator pageIndicator;
    AdpActivityPager pagerAdapter = null;

    /**
     * Cleared the first time tryRefresh runs while the list is visible, so the timed auto-refresh
     * check happens once per fragment.
     */
    private boolean firstLoad = true;
    protected boolean userVisible = false;
    private Handler handler = null;
    /**
     * Set by loadData and cleared only in onDestroy, so at most one LoadThread is started in the
     * fragment's lifetime.
     */
    private Thread loadThread = null;
    /**
     * The AtEntry handler that onDataLoaded notifies when the sort kind changes.
     */
    Handler parentHandler = null;

    protected ImageView redPointView = null;
    /**
     * Millis of the last successful refresh; 0 means none is known, and then tryRefresh never
     * starts one.
     */
    protected long lastRefreshTime = 0;
    
    public long cursor = 0;
    /**
     * When true, loadData goes to the network and onDataLoaded updates the local caches; reload
     * sets it.
     */
    boolean requesting = false;
    /**
     * Set when loadData starts a load and cleared when onDataLoaded runs.
     */
    boolean loadPending = false;
    String tag = null;

    int sortType = 0;//排序的类型
    int sortKind = 0;
    public int listType = 1;//列表类型.根据所属的类型范围,决定其数据从哪个渠道接收..
    public int itemWidth = 0;//每个Item的宽度
    public int itemHeight = 0;//每个Item的高度

    /**
     * The handler is created here, before any view exists, because the adapters and background
     * callbacks all post to it.
     */
    public FragMainList() {
        handler = new HandlerCallback(this);
    }

    /**
     * Static entry that clears the refresh flag from outside the instance.
     */
    static void clearRequesting(FragMainList fragment) {
        fragment.requesting = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The application context is kept instead of the activity, so adapters and stores don't
        // hold the activity.
        context = getActivity().getApplicationContext();
        this.inflater = inflater;
        contentView = inflater.inflate(R.layout.l_entry_content, container, false);
        loadingLayout = (RelativeLayout) contentView.findViewById(R.id.rlay_content_loading);
        errorLayout = (LinearLayout) contentView.findViewById(R.id.llay_error_retry);
        refreshListView = (PRefreshListView) contentView.findViewById(R.id.lView_entry_lv_products);

        // Both the refresh listener and the scroll listener get this fragment so they can call
        // back into it.
        pinnedListView = (PinnedListView) refreshListView.getRefreshableView();
        refreshListView.setRefreshListener(new RefreshListener(this));
        pinnedListView.setScrollListener(new ScrollListener(this));

        //每个Item的宽度和高度
        int leftMargin = getResources().getDimensionPixelOffset(R.dimen.item_goods_bg_default_margin_left);
        // Example with a 1080 px screen and a 20 px margin: itemWidth = 1080 - 80 = 1000.
        itemWidth = (Globals.mScreenWidth - 4 * leftMargin) ;
        // Same example: (1080 - 40) / 9 = 115 in integer division, times 4 is 460, minus 20 gives
        // itemHeight 440.
        itemHeight = (Globals.mScreenWidth - 2 * leftMargin) / 9 * 4 - leftMargin;

        // The adapter gets the handler so item events come back to this fragment.
        adapter = new MainItemAdapter(context, handler, itemWidth, itemHeight, pinnedListView);
        /**为listView添加头部*/
        headerLayout = (RelativeLayout) inflater.inflate(R.layout.l_activity_viewpager, null);
        pinnedListView.addHeaderView(headerLayout);
        pinnedListView.setAdapter(adapter);

        viewPager = (CustomViewPager) headerLayout.findViewById(R.id.viewpager_content);
        // setup() is called before the adapter is attached.
        viewPager.setup();

        pagerAdapter = new AdpActivityPager(context, handler);//pagerAdapter new的时候传进来一个Context、一个Handler.
        viewPager.setAdapter(pagerAdapter);

        pageIndicator = (CustomPIndicator) headerLayout.findViewById(R.id.pageindicator);
        pageIndicator.setViewPager(viewPager);
        // The indicator is also the page-change listener, so swipes move its marker.
        viewPager.setOnPageChangeListener(pageIndicator);

        footerLayout = (LinearLayout) inflater.inflate(R.layout.l_entry_list_footer, null);
        pinnedListView.addFooterView(footerLayout);
        // The footer stays hidden until showBundle finds at least one item.
        footerLayout.setVisibility(View.GONE);

        // The channel state comes from Globals first and falls back to ChannelStore; loadData's
        // network path reads its currentCursor.
        this.channelState = Globals.appChannel;
        if (this.channelState == null) {//如果Globals没有存下channelState
            this.channelState = ChannelStore.load(context);//到数据库里面找一个
        }
        // loadData needs errorLayout and loadingLayout, so it can run only after the views above
        // are found.
        this.loadData(this.listType);

        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sort arguments are read here so the adapter's first setSort in showBundle uses
        // AtEntry's current settings.
        this.channelState = Globals.appChannel;
        this.readSortArgs();

        Activity parent = this.getActivity();
        context = parent.getApplicationContext();
        if (parent != null) {
            // parentHandler is set only when the host is AtEntry; elsewhere the sort-change
            // message is never sent.
            if(parent instanceof AtEntry){
                this.parentHandler = ((AtEntry) parent).getHandler();
            }
        }
    }

    @Override
    protected final boolean isInvalid() {
        // Invalid unless the base class says valid, the handler and context are still set, and the
        // activity exists and is not finishing.
        boolean ret = true;
        if (!super.isInvalid()) {
            if (this.handler != null && this.context != null) {
                Activity parent = this.getActivity();
                ret = (parent == null || parent.isFinishing());
            }
        }
        return ret;
    }

    /** 移除handler队列中的 Callbacks 和 Messages，并释放父页面的handler */
    @Override
    protected final void release() {
        super.release();
        if (this.handler != null) {
            // A null token removes every queued callback and message.
            this.handler.removeCallbacksAndMessages(null);
        }
        // Dropping the parent handler stops any later sort-change message reaching AtEntry.
        this.parentHandler = null;
    }

    /**
     * Called when the fragment is no longer in use. This is called after onStop() and before onDetach().
     */
    @Override
    public void onDestroy() {
        // The queued messages are released before the base onDestroy and before the fields below
        // are cleared.
        super.release();//回收message、要不会memory leak

        super.onDestroy();
        // With handler and context null, any late onDataLoaded or notifyLoadFailed sees
        // isInvalid() true and posts nothing.
        this.handler = null;
        this.channelState = null;
        if (this.adapter != null) {
            this.adapter.release();
            this.adapter = null;
        }

        if (this.pagerAdapter != null) {
            this.pagerAdapter.release();
            this.pagerAdapter = null;
        }
        viewPager = null;
        pageIndicator = null;
        pinnedListView = null;
        refreshListView = null;
        headerLayout = null;
        footerLayout = null;

        if (this.itemBundle != null) {
            this.itemBundle.release(true);
            this.itemBundle = null;
        }
        // The load thread is interrupted; the field going null also means a new fragment instance
        // starts its own thread.
        if (this.loadThread != null) {
            this.loadThread.interrupt();
            this.loadThread = null;
        }

        this.context = null;
        this.tag = null;

    }

    /**
     * Creates the bundle lazily, so in this class the result is never null; subclasses may return
     * a shared one instead.
     */
    protected ItemBundle ensureItemBundle() {
        if (this.itemBundle == null) {
            this.itemBundle = new ItemBundle();
        }
        return this.itemBundle;
    }

    /** 把加载好的数据显示到列表和顶部的活动ViewPager上 */
    static void showBundle(FragMainList fragment, ItemBundle bundle) {
        if (bundle != null) {
            // The sort is set before the items so the adapter lays them out with the current sort.
            fragment.adapter.setSort(fragment.sortKind, fragment.sortType);
            ArrayList<Item> items = bundle.getItems();
            fragment.adapter.setItems(items);
            ArrayList<BannerItem> banners = bundle.getBanners();
            fragment.pagerAdapter.setBanners(banners);
            if (banners != null) {
                int size = banners.size();
                ViewGroup.LayoutParams layoutParams = fragment.viewPager.getLayoutParams();
                if (size > 0) {
                    fragment.headerLayout.setVisibility(View.VISIBLE);
                    // Pager and indicator get the same start position, size * 100; for 3 banners
                    // both get 300, which keeps them in step.
                    fragment.viewPager.setCurrentItem(size * 100);
                    fragment.pageIndicator.setCount(size);
                    fragment.pageIndicator.onPageSelected(size * 100);
                    BannerItem first = banners.get(0);
                    //按第一张图的宽高比，把ViewPager撑满屏幕宽度
                    if (first.width != 0 && first.height != 0) {
                        // Example: a 750x300 banner on a 1080 px screen gives height 300 * 1080 /
                        // 750 = 432.
                        int height = first.height * Globals.mScreenWidth / first.width;
                        layoutParams.width = Globals.mScreenWidth;
                        layoutParams.height = height;
                    }
                } else {
                    // A zero-size header plus GONE removes the empty banner area from the list.
                    layoutParams.width = 0;
                    layoutParams.height = 0;
                    fragment.headerLayout.setVisibility(View.GONE);
                    fragment.pageIndicator.setCount(0);
                }
            } else {
                fragment.headerLayout.setVisibility(View.GONE);
                fragment.pageIndicator.setCount(0);
            }
            // The footer shows only when there is at least one item.
            if (items.size() > 0) {
                fragment.footerLayout.setVisibility(View.VISIBLE);
            } else {
                fragment.footerLayout.setVisibility(View.GONE);
            }
            // Auto-scroll runs only with two or more banners; with one or none it is stopped.
            if (banners != null && banners.size() > 1) {
                fragment.viewPager.startAutoScroll();
            } else {
                fragment.viewPager.stopAutoScroll();
            }
        }
    }

    /**
     * 列表第一次被用户看到时，若距上次刷新已超过间隔则触发下拉刷新并返回false，
     * 其余情况返回true.
     */
    final boolean tryRefresh() {
        boolean ret = false;

        // Only the first visible call is checked; later calls fall through and return true.
        if (this.firstLoad && this.userVisible) {
            this.firstLoad = false;//execute firstLoad once only

            // 因为这里此列表重新获取数据需要访问网络,因此要设定间隔时间.
            long lastUpdateTime = this.lastRefreshTime;//用来判断刷新的时间间隔！！
            boolean shouldUpdate = false;
            // With no recorded refresh time, no auto-refresh is started.
            if (lastUpdateTime != 0) {
                Calendar calTime = Calendar.getInstance();
                calTime.setTime(new Date(lastUpdateTime));
                calTime.add(Calendar.MINUTE, 10);//10分钟刷新一次
                // Example: a refresh 11 minutes ago gives a time 1 minute in the past, so it
                // refreshes; one 9 minutes ago does not.
                shouldUpdate = (calTime.getTimeInMillis() < System.currentTimeMillis());
            }

            if (shouldUpdate) {//需要更新
                this.refreshListView.startRefreshing();//会触发 RefreshListener
                return ret;
            }
        }
        return true;
    }

    /**
     * Setting requesting first makes loadData go to the network and onDataLoaded update the
     * caches.
     */
    final void reload() {
        this.requesting = true;
        this.loadData(this.listType);
    }

    /** 点击顶部活动图：有链接的打开网页，否则打开活动页 */
    static void openBanner(FragMainList fragment, int position) {
        BannerItem banner = fragment.pagerAdapter.getBanner(position);
        if (banner != null) {
            // Type 0 opens AtWeb only when the url is non-empty; otherwise the tap does nothing.
            // Every other type opens AtActivity by id.
            if (banner.type == 0) {
                if (!CommonUtils.isEmpty(banner.url)) {
                    Intent intent = new Intent(fragment.context, AtWeb.class);
                    intent.putExtra("KEY_WEBURL", banner.url);
                    intent.putExtra("KEY_TITLE", banner.title);
                    fragment.startActivity(intent);
                }
            } else {
                Intent intent = new Intent(fragment.context, AtActivity.class);
                intent.putExtra("KEY_ID", banner.id);
                intent.putExtra("KEY_TITLE", banner.title);
                fragment.startActivity(intent);
            }
        }
    }

    /**
     * Hooks with no body here; FragPrinobex writes these times into the channel state.
     */
    protected void saveLastLoadTime(ChannelState state, long timeStamp) {
    }

    protected void saveLastCheckTime(ChannelState state, long timeStamp) {
    }

    /***************************************************************************************/

    private void readSortArgs() {
        this.sortType = AtEntry.getSortType();
        this.sortKind = AtEntry.getSortKind();
    }

    /**
     * Returns true only when the adapter exists and AtEntry's sort type or kind differs from the
     * stored values.
     */
    public final boolean reloadIfSettingsChanged() {
        boolean result = false;
        if (this.adapter != null && (AtEntry.getSortType() != this.sortType || AtEntry.getSortKind() != this.sortKind)) {
            this.readSortArgs();

            this.adapter.clearCache();

            // The adapter is detached, the bundle cleared and the new sort set before it is
            // attached again, so the list rebuilds with the new sort.
            this.pinnedListView.setAdapter(null);
            ItemBundle itemBundle = this.ensureItemBundle();
            if (itemBundle != null) {
                itemBundle.clear();
            }
            this.adapter.setSort(this.sortKind, this.sortType);
            this.pinnedListView.setAdapter(this.adapter);
            result = true;
        }
        return result;
    }

    public final void updateAdapterSettings() {
        this.readSortArgs();
        if (this.adapter != null) {
            this.adapter.setSort(this.sortKind, this.sortType);
        }
    }

    public final void reloadData() {
        this.reload();
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        this.userVisible = visible;
        // A settings reload takes priority; the visibility handling below runs only when nothing
        // was reloaded.
        boolean needReload = this.reloadIfSettingsChanged();

        if (!needReload && this.adapter != null) {
            if (visible) {//从其他ViewPager列表切换到这个列表,或者初始进入该列表
                // false means tryRefresh started a pull-to-refresh, so the plain UI update is
                // skipped.
                if (this.tryRefresh()) {
                    this.adapter.notifyDataSetChanged();//simple just change the UI.
                }
            } else {//点击了ViewPager换了个列表
                // Hiding the list drops the adapter's cache.
                this.adapter.clearCache();
            }
        }
    }

    /****************************     请求数据的网络接口 ************************************/

    /**加载列表数据的入口：首次加载该类型时从缓存线程读取，否则向网络请求.*/
    private void loadData(int type) {
        // Without errorLayout the view isn't built yet, and the call does nothing.
        if(this.errorLayout != null){
            loadPending = true;
            this.errorLayout.setVisibility(View.GONE);

            ItemBundle itemBundle = this.ensureItemBundle();
            //如果该列表已经填充过数据了,之后再回来，只需要后台隐性更新一下数据，不需要显示动画.
            if(itemBundle != null && itemBundle.getItems().size() > 0){
                this.loadingLayout.setVisibility(View.GONE);
            } else {//该列表初始化加载，需要显示ProgressBar.
                this.loadingLayout.setVisibility(View.VISIBLE);
            }

            // The cache thread runs only for non-refresh loads of a type accepted by
            // Globals.isAppItemType, and only once.
            if (!this.requesting && Globals.isAppItemType(type)) {
                if (this.loadThread == null) {
                    this.loadThread = new LoadThread(this, type);
                    this.loadThread.start();
                }
            } else {
                // Any other case is treated as a network refresh, so requesting is set and
                // onDataLoaded will update the caches.
                this.requesting = true;
                //当后台真正访问完网络,拿到返回数据后,回调onDataLoaded
                Globals.execDataTask(new DataTask(2, TaskFactory.listRequest("tp_" + type, this.channelState.currentCursor)
                        , this, 123, type, Integer.valueOf(0)));
            }
        }
    }

    /**
     * @param result    后台返回的结果放到本方法,显示出来.
     * @param position  随结果一起发给handler的参数
     */
    @Override
    public final void onDataLoaded(Result<ItemBundle> result, int position) {
        this.loadPending = false;
        // A fragment that is finishing or released drops the result, but loadPending is cleared
        // first.
        if (this.isInvalid()) return;

        if(result != null) {
            boolean loadOK = false;
            // Only result code 100 with non-null data counts as success; anything else sends the
            // failure message.
            if (result.data != null && result.code == 100) {
                loadOK = true;
                JkjApp context = (JkjApp) this.context;
                ChannelState channelState = this.channelState;
                ItemBundle itemBundle = result.data;
                if (this.requesting) {//如果是刷新动作,这里才更新本地的缓存数据
                    long currentTime = System.currentTimeMillis();
                    this.saveLastCheckTime(channelState, currentTime);
                    this.lastRefreshTime = currentTime;
                    this.saveLastLoadTime(channelState, CommonUtils.timeAt(1, 0));
                    ItemListResult itemListResult = itemBundle.getListResult();
                    // Items are saved only when the server cursor is ahead. Example: cursor 50,
                    // result cursor 60 with 5 items, so the items are stored and currentCursor
                    // becomes 60; a result cursor of 50 stores nothing.
                    if (itemListResult.cursor > channelState.currentCursor) {
                        if (itemListResult.getItems().size() > 0) {
                            //把新的item存到数据库里面
                            ItemDao.getInstance(context).saveItems(itemListResult.getItems());
                            channelState.currentCursor = itemListResult.cursor;
                            context.getListStore().put(itemListResult);
                        }
                    }
                    // The version is updated even when no items were stored.
                    channelState.listVersion = itemListResult.version;
                    itemListResult.getItems().clear();

                    // The channel state is saved after the cursor and version are updated.
                    ChannelStore.save(context);
                    int sortKind = CommonUtils.getSortMode(context);
                    boolean kindChanged = false;
                    // Mode 1 takes primarySortKind and always resets sortType to 0; mode 2 takes
                    // secondarySortKind and resets sortType only when that kind is 0.
                    if (1 == sortKind) {
                        this.sortType = 0;
                        if (channelState.primarySortKind != this.sortKind) {//if last set is not equal this set, then update sortKind
                            this.sortKind = channelState.primarySortKind;
                            kindChanged = true;
                        }
                    } else if (2 == sortKind) {
                        if (channelState.secondarySortKind != this.sortKind) {
                            this.sortKind = channelState.secondarySortKind;
                            kindChanged = true;
                        }
                        if (this.sortKind == 0) {
                            this.sortType = 0;
                        }
                    }

                    // AtEntry hears of a change in sort kind through message 8, with the new kind
                    // in arg1.
                    if (kindChanged && this.parentHandler != null) {
                        Message msg = new Message();
                        msg.what = 8;
                        msg.arg1 = this.sortKind;
                        this.parentHandler.sendMessage(msg);
                    }
                }
                //如果该Item是我收藏过的,初始化显示在ui上
                ArrayList<Item> itemArray = itemBundle.getItems();
                // The favored flag is set on every item before the bundle is shown.
                ArrayList<Integer> integerArray = context.getFavoredIdStore().getIds();
                for (Item i : itemArray) {
                    i.favored = integerArray.contains(i.id);
                }
                //请求数据OK后, 通过handler把数据显示到列表和ViewPager上
                Message msg = new Message();
                msg.what = 2;
                msg.obj = result.data;//obj为ItemBundle类型
                msg.arg1 = position;
                // If the fragment became invalid meanwhile, nothing is posted and the result is
                // kept instead of cleared.
                if (!this.isInvalid() && this.handler != null) {
                    this.handler.sendMessage(msg);
                } else {
                    loadOK = false;
                }
                if (loadOK) {
                    result.clear();
                }
            } else{
                notifyLoadFailed();
            }
        } else{
            notifyLoadFailed();
        }
    }

    /**
     * 刷新列表加载数据失败.
     * @return 是否已通知handler
     */
    private boolean notifyLoadFailed(){
        // Sends empty message 1 to the handler; returns false when the fragment is invalid or the
        // handler is gone.
        boolean ret = true;
        if (!this.isInvalid() && this.handler != null) {
            this.handler.sendEmptyMessage(1);
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Runs a detail DataTask with this fragment as its listener.
     */
    public final void requestDetail(String itemId, String nick) {
        Globals.execDataTask(new DataTask(4, TaskFactory.detailRequest(itemId, nick)//request Detail
                , this, 0, 0, Integer.valueOf(0)));
    }

    /**
     * These listener callbacks have no body here, so those results are ignored.
     */
    @Override
    public final void onListLoaded(Result<ListData> result) { }

    @Override
    public final void onRefreshStart() { }

    @Override
    public final void onBundleLoaded(Result<ItemBundle> result) { }

    @Override
    public final void onBundleRefreshed(Result<ItemBundle> result) { }

    @Override
    public final void onCardLoaded(Result<CardData> result) { }

    @Override
    public final void onFeedLoaded(Result<FeedData> result) { }

    @Override
    public final void onEvent(Event event, int arg1, int arg2, Object obj) { }

    @Override
    public final void onExtraLoaded(Result<ExtraData> result) { }
}
