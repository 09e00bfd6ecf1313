/*
 * Lists the products of one category, fetched from the server, in a pull-to-refresh section list.
 * onCreate reads the title and category id from the intent, builds the list and its footer,
 * registers a Wi-Fi broadcast receiver and starts the first load. Each pull also calls reload,
 * which posts the category request through ApiClient. The network callbacks change only flags and
 * post messages: 1 carries the parsed ProductList and 101 marks a failure, and onHandleMessage
 * applies either one to the views. Messages 2 and 3 carry a product position in arg1 and open that
 * product's detail or share screen.
 */
package com.prinobex.jiukj.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Response;

import com.prinobex.jiukj.AppCommon;
import com.prinobex.jiukj.R;
import com.prinobex.jiukj.adapter.ProductListAdapter;
import com.prinobex.jiukj.api.ApiClient;
import com.prinobex.jiukj.api.ApiParser;
import com.prinobex.jiukj.goods.ProductInfo;
import com.prinobex.jiukj.goods.ProductList;
import com.prinobex.jiukj.base.LifecycleHolder;
import com.prinobex.jiukj.thirds.AnalyticsHelper;
import com.prinobex.jiukj.thirds.EventIds;
import com.prinobex.jiukj.thirds.QQShareHelper;
import com.prinobex.jiukj.thirds.dialog.TradeHelper;
import com.prinobex.jiukj.utils.AppUtils;
import com.prinobex.pull.PRefreshListView;
import com.prinobex.pull.RefreshBase;
import com.prinobex.pull.widget.SectionListView;

import java.io.IOException;
import java.util.ArrayList;

public class AtCateContent extends BaseActivity
	implements View.OnClickListener, CategoryIcons,
	EntryEventListener, ShareChannels, EventIds{
	
	private RelativeLayout loadingView;
	private LinearLayout retryView;
	private PRefreshListView refreshListView;
	private ProductList cateData = null;
	/**
	 * True while a category request is in flight. loadCate sets it and both callbacks clear it,
	 * and onRefresh checks it so that a pull never starts a second request.
	 */
	private boolean loading = false;
	private SectionListView listView = null;
	private ProductListAdapter adapter;
	private boolean refreshing = false;
	public  int page = 1;
	private WifiStateReceiver wifiReceiver = null;
	private QQShareHelper qqShareHelper = null;
	private LayoutInflater inflater = null;
	private LinearLayout footerView = null;
	private String injectJs = null;
	/**
	 * Category id from the NAME_CATE extra, or 0 when the extra is absent.
	 */
	private int cateId = 0;
	
	/**
	 * Creates the list on first use, so appendData and the failure branch never see null.
	 */
	private ProductList getCateData(){
		if(cateData == null) cateData = new ProductList();
		return cateData;
	}

	private void reload() {
		refreshing = true;
		loadCate(cateId);
	}
	
	/**
	 * The kept list is cleared before the new products are copied in, so each successful reply
	 * replaces what is shown instead of adding to it. The products are then cleared from data
	 * along with its specs. The footer shows only when at least one product is listed, so an empty
	 * reply hides it.
	 */
	private void appendData(ProductList data){
		ProductList cateData = getCateData();
		cateData.clearProducts();
		ArrayList<ProductInfo> items = cateData.getProducts();
		items.addAll(data.getProducts());
		adapter.updateProducts(cateData, items);
		adapter.notifyDataSetChanged();
		
		data.clearProducts();
		data.clearSpecs();
		refreshing = false;
		if(items.size() > 0){
			footerView.setVisibility(View.VISIBLE);
		}else{
			footerView.setVisibility(View.GONE);
		}
	}	
	
	private void unregisterWifiReceiver(){
		if(wifiReceiver != null){
			unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}
	}
	
	/**
	 * The footer is inflated without a parent and added to the list hidden; appendData shows it
	 * once there are products.
	 */
	private void addFooter(){
		footerView = (LinearLayout) inflater.inflate(R.layout.l_entry_list_footer, null);
		listView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
	}

    @Override
    protected void onHandleMessage(Message msg){
    	super.onHandleMessage(msg);
    	ProductList data;
    	
    	switch(msg.what){
    	// 101: 请求失败
    	case 101:
			// The retry view appears only when nothing is listed yet, so a failed pull over
			// existing results keeps them and only shows the toast.
			loadingView.setVisibility(View.GONE);
    		data = getCateData();
			if(data == null || data.getProducts().size() < 1){
				retryView.setVisibility(View.VISIBLE);
			}
			Toast.makeText(this.getApplicationContext(), R.string.si_net_error, Toast.LENGTH_SHORT).show();
			if(refreshListView != null) refreshListView.onRefreshComplete();
    		break;
    	// 1: 数据加载成功
    	case 1:
    		retryView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
    		if(refreshListView != null) refreshListView.onRefreshComplete();
   			Object obj1 = msg.obj;
   			// A success message without data only stops the loading and refresh indicators.
   			if(obj1 == null) break;
   			data = (ProductList) obj1;
   			appendData(data);
   			// The injectJs field of the reply is kept and passed on when a product detail is
   			// opened.
   			injectJs = data.injectJs;
    		break;
    		
      	// 2: 打开商品详情
      	case 2:
    		// arg1 is the position of the product in the adapter.
    		ProductInfo.openDetail(adapter.getProduct(msg.arg1),
    				AtCateContent.this, injectJs);
       		break;
       		
    	// 3: 分享商品
    	case 3:
        	AnalyticsHelper.trackEvent(getBaseContext(), "event_id_share_main");
        	ProductInfo prodInfo = adapter.getProduct(msg.arg1);
        	((AppCommon)getApplication()).setProduct(prodInfo);
        	Intent shareIntent = new Intent(getBaseContext(), AtShare.class);
        	startActivityWithAnim(shareIntent, true);
    	}
    }
    
	/**
	 * Posts the request for category id and hides the retry view while waiting. The reply comes
	 * back as message 1 or 101.
	 */
	public void loadCate(int id){
		loading = true;
		retryView.setVisibility(View.GONE);
		ApiClient.post("checkCateData", ApiParser.buildCateDataRequest(id), this, new okhttp3.Callback(){
			@Override
			public void onFailure(okhttp3.Call call, IOException e) {
				loading = false;
				sendEmptyMessageSafe(101);
			}

			@Override
			public void onResponse(okhttp3.Call call, Response response) throws IOException {
				loading = false;
				// loading is cleared before the finishing check, so the flag never stays set after
				// the screen starts closing.
				if(isFinishing()) return;
				String str = response.body().string();
				final LifecycleHolder object = ApiParser.parseCateDataFeed(str);
				// Only status 100 with data counts as success; anything else takes the same path
				// as a network failure.
				if(object == null || object.data == null 
						|| object.status != 100){
					sendEmptyMessageSafe(101);
					return;
				}
		 		Message msg = new Message();
		 		msg.what = 1;
		 		msg.obj = object.data;
		 		// The list travels in msg.obj to onHandleMessage, and the holder is released only
		 		// when the message was accepted.
		 		if(sendMessageSafe(msg)){
		 			object.release();
		 		}
			}
		});
	}

    @Override
    public void onClick(View view){
    	view.getId();
    }

    /**
     * Turns Wi-Fi broadcasts into messages: 15 for a network state change, and 16 with the new
     * Wi-Fi state in arg1. Other actions post nothing.
     */
    private class WifiStateReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(isFinishing()) return;
			if(intent == null) return;
			String action = intent.getAction();
			if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)){
				sendEmptyMessageSafe(15);
			}else if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)){
				// The state defaults to 0 when the extra is missing.
				int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				Message msg = new Message();
				msg.what = 16;
				msg.arg1 = state;
				sendMessageSafe(msg);
			}
		}
    }
    
	/**
	 * The null check means repeated calls register only one receiver, and unregisterWifiReceiver
	 * resets the field so that registering works again.
	 */
	public void registerWifiReceiver(){
        if (wifiReceiver == null) {
        	wifiReceiver = new WifiStateReceiver();
        	IntentFilter intentFilter = new IntentFilter();
        	intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        	intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        	intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        	registerReceiver(wifiReceiver, intentFilter);
        }
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.at_cate_content);
		Intent intent = getIntent();
        String cateName = intent.getStringExtra("NAME_TITLE");
        cateId = intent.getIntExtra("NAME_CATE", 0);
        TextView titleView = (TextView) findViewById(R.id.text_title);
        if(!AppUtils.isEmpty(cateName)) titleView.setText(cateName);
        
        loadingView = (RelativeLayout) findViewById(R.id.rlay_content_loading);
        retryView = (LinearLayout) findViewById(R.id.llay_cate_content_retry);
        refreshListView = (PRefreshListView) findViewById(R.id.lView_cate_content_products);
        listView = refreshListView.getRefreshableView();
		refreshListView.setOnRefreshListener(new RefreshBase.OnRefreshListener<SectionListView>(){
			@Override
			public void onRefresh(RefreshBase<SectionListView> refreshView) {
				// The current date and time become the list's last-updated label.
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull made while a load is running only updates the label.
				if(!loading){
					reload();
				}
			}
    	});
        
        adapter = new ProductListAdapter(this, handler, listView);
        inflater = LayoutInflater.from(this);
        // The footer is added before the adapter is set on the list.
        addFooter();
        listView.setAdapter(adapter);
        registerWifiReceiver();
        reload();
    }

    @Override
	protected void onDestroy() {
    	// TradeHelper.destroySdk runs before super.onDestroy, and the receiver, adapter, product
    	// list and share helper are released after it.
    	TradeHelper.destroySdk();
		super.onDestroy();
		unregisterWifiReceiver();
		if(adapter != null) adapter.release();
		if(cateData != null){
			cateData.reset();
			cateData = null;
		}
		if(qqShareHelper != null){
			qqShareHelper.release();
			qqShareHelper = null;
		}
		System.gc();
    }
}
