/*
 * Shows the user's liked products in a pull-to-refresh list that loads page by page. refresh()
 * resets the paging state and requests page 1. onDataLoaded receives each result, builds the
 * liked-product list from the app's categories once, and posts message 1. handleMessage then
 * merges that page into the lazily created ProductList and updates the adapter, footer and empty
 * view. Message 18 asks for the next page, and message 101 reports a failure. The fields page,
 * reset, hasMore and loading carry the paging state between these calls.
 */
package com.prinobex.jiukj;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinobex.jiukj.data.LoadResult;
import com.prinobex.jiukj.model.Category;
import com.prinobex.jiukj.model.Product;
import com.prinobex.jiukj.model.ProductList;
import com.prinobex.jiukj.net.ApiRequest;
import com.prinobex.jiukj.thirds.ActivityCallback;
import com.prinobex.jiukj.thirds.Analytics;
import com.prinobex.pull.PRefreshListView;
import com.prinobex.pull.view.InnerListView;

import java.util.ArrayList;

public class AtProductLikeList extends BaseActivity implements View.OnClickListener, RequestListener, LoadListener, ActivityCallback {
	
	private RelativeLayout progressLayout;
	private LinearLayout errorLayout;
	LinearLayout emptyLayout;
	
	private PRefreshListView refreshListView;
	private InnerListView listView;
	
	/**
	 * page is the number of the last page merged into the list, 0 before any; itemSize is computed
	 * in onCreate.
	 */
	private int itemSize, page;
	
	private ProductList productList;	
	ArrayList<Product> products;
	ProductAdapter adapter;
	
	LinearLayout footerView;
	private LinearLayout footerEnd, footerLoading, footerError;
	
	/**
	 * reset is set by refresh so the next merged page first clears the old items; hasMore holds
	 * the last result's flag and gates further page requests.
	 */
	private boolean reset, hasMore;
	/**
	 * True from loadPage until onDataLoaded runs, so message 18 does not start a second request
	 * while one is pending.
	 */
	boolean loading;
	
	public AtProductLikeList() {		
		productList = null;
		products = null;
		loading = false;		
		listView = null;
		itemSize = 0;
		footerView = null;
		footerEnd = null;
		footerLoading = null;
		footerError = null;		
		reset = false;
		page = 0;
	}
		
	/**
	 * Sets loading before submitting the request, so a scroll message arriving in between sees a
	 * request already pending.
	 */
	private void loadPage(int required, int itemsPerPage){
		loading = true;
		ApiRequest request = new ApiRequest(11, android.support.v4.b.a_2.b(required, 16), this, 0, 0, 0, 0);		
    	com.prinobex.jiukj.ResourceReleaser.submit(request);
	}
		
	/**
	 * Created on first use; onDestroy nulls it, so a later call returns a fresh empty list.
	 */
	final ProductList getProductList() {
		if( productList == null ) {
			productList = new ProductList();
		}
		return productList;
	}
	
	/**
	 * Must run after the footer views are looked up, since it touches them. Example: with pages
	 * 1–3 loaded, page is 3; refresh sets page to 0 and requests page 1, which then differs from
	 * page and is merged after clearing.
	 */
	final void refresh() {
		footerLoading.setVisibility(View.GONE);
		footerEnd.setVisibility(View.GONE);
		reset = true;
		page = 0;
		hasMore = true;
		loadPage(page + 1, 16);
	}
	
	@Override
	protected final void handleMessage(Message msg) {
        super.handleMessage(msg);
        
        switch( msg.what ) {
        case 1:
        	{   
        		errorLayout.setVisibility(View.GONE);
        		progressLayout.setVisibility(View.GONE);
        			
        		if( refreshListView != null ) {
        			refreshListView.onRefreshComplete();
        		}
        		
        		LoadResult result = (LoadResult) msg.obj;        			
        		if( result.data != null ) {
        			final ProductList ret = (ProductList) result.data;
        			// the same page arrived again: drop it
        			if( page == result.page ) {
        				// Only the incoming copy is emptied; page, hasMore and the views stay as
        				// they were, though the progress and error layouts were already hidden
        				// above.
        				ret.getProducts().clear();
        				break;
        			}
        			
        			ProductList temp = getProductList();
        			// The old items are cleared only when the first new page arrives, so they stay
        			// on screen while the refresh is pending.
        			if( reset ) {
        				reset = false;
        				temp.clear();
        			}
        			
        			page = result.page;
        			hasMore = result.hasMore;
        			// The new items are appended to the merged list, and the incoming list is
        			// emptied so only the merged list holds them.
        			temp.getProducts().addAll(ret.getProducts());
        			ret.getProducts().clear();
        			
        			if( temp != null ) {
		            	ArrayList<Product> list = temp.getProducts();
		            	adapter.setProducts(list);
		            	// The footer only appears once at least one item is listed.
		            	if( list.size() > 0 ) {
		            		footerView.setVisibility(View.VISIBLE);
		            	} else {
		            		footerView.setVisibility(View.GONE);
		            	}
		            }
        			
        			adapter.notifyDataSetChanged();
        			
        			if( refreshListView != null ) {
        				refreshListView.setVisibility(View.VISIBLE);
        			}
        			if( getProductList().getProducts().size() <= 0 ) {
            			emptyLayout.setVisibility(View.VISIBLE);
            		} else {
            			emptyLayout.setVisibility(View.GONE);
            		}
        			
        			// When the server reports no more pages, the footer switches to its end
        			// marker.
        			if( !hasMore ) {
	        			footerError.setVisibility(View.GONE);
	        			footerLoading.setVisibility(View.GONE);
	        			footerEnd.setVisibility(View.VISIBLE);
	        		}
        		}
        	}
        	break;        	
        case 2:
        	{
        		// msg.arg1 carries the adapter position of the tapped item.
        		Product product = adapter.getProduct(msg.arg1);
        		Product.openPage(product, this, null);        		
        	}
        	break;
        case 3:
            {
            	Analytics.onEvent(getBaseContext(), "event_id_share_main");
            	Product product = adapter.getProduct(msg.arg1);            	
            	if( product != null ) {
            		((JkjApp) getApplication()).setShareProduct(product);
            		openActivity(new Intent(getBaseContext(), AtShare.class), true);
            	}
            }
            break;
        case 12:
        	{
        		final Product product = adapter.getProduct(msg.arg1);					        		
        		if( product != null ) {
        			inflatePopup(R.layout.dlg_send_msg, true);
        			showPopup();
        			// OK goes to a ConfirmSendListener bound to this product; Cancel only closes
        			// the popup.
        			setPopupClick(popupView.findViewById(R.id.btnOk), new ConfirmSendListener(this, product));
        			setPopupClick(popupView.findViewById(R.id.btnCancel), new CancelPopupListener(this));    						        			
        		}
        	}
        	break;
        case 18:
        	{
        		// If a request is already pending, only the loading footer is shown and no new
        		// request starts.
        		if( hasMore ) {
        			if( !loading ) {
		        		loadPage(page + 1, 16);
		        	}
	        		footerError.setVisibility(View.GONE);
	        		footerLoading.setVisibility(View.VISIBLE);	        		
	        	} else {
	        		footerError.setVisibility(View.GONE);
        			footerLoading.setVisibility(View.GONE);
        			footerEnd.setVisibility(View.VISIBLE);
	        	}
        	}
        	break;    
        case 101:
        	{
        		progressLayout.setVisibility(View.GONE);
        		footerLoading.setVisibility(View.GONE);
        		
        		// With items already listed, the error shows in the footer so the list stays
        		// visible; otherwise the full-screen error layout is shown.
        		ProductList temp = getProductList();
        		if( temp != null && temp.getProducts().size() > 0 ) {
        			footerError.setVisibility(View.VISIBLE);
    			} else {
    				errorLayout.setVisibility(View.VISIBLE);
    			}
        		
        		Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();        		
        		
        		if( refreshListView != null ) {
        			refreshListView.onRefreshComplete();        			
        		}
        	}
        	break;
        default:
        	break;
        }
    }
	
	@Override
	public final void onDataLoaded(LoadResult<ProductList> result) {
		// Cleared before the finishing check, so the flag is reset even when the result is
		// dropped.
		loading = false;
		if( isFinishing() ) {
			return;
		}
		
		// A null result, missing data or any code other than 100 counts as a failure and is
		// reported as message 101.
		if( result == null || 
			result.data == null || 
			result.code != 100 ) {
			postEmptyMessage(101);
			return;
		}
		
		// Built only on the first successful load: every non-null category's products with liked
		// set are collected into products.
		if( products == null ) {
			products = new ArrayList<Product>();
			JkjApp app = (JkjApp) getApplicationContext();
			Category categories[] = app.getCategories();
			int length = categories.length;
			for( int i = 0; i < length; ++i ) {
				Category category = categories[i];
				if( category != null ) {
					ArrayList<Product> items = category.getProducts();					
					for(Product item: items) {
						if( item.liked ) {
							item.liked = true;
							products.add(item);
						}
					}
				}
			}
		}
				
		final Message msg = new Message();
		msg.what = 1;
		msg.obj = result;
		
		// The result is marked as posted only when postMessage reports success.
		if(postMessage(msg)) {
			result.markPosted();
		}
	}	

	@Override
	public void onClick(View v) {
		switch(v.getId()) {									
		}
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productlist);
		
		TextView name = (TextView) findViewById(R.id.txtName);
		name.setText(R.string.like_item_list);
		
		progressLayout = (RelativeLayout) findViewById(R.id.llLoading);
		errorLayout = (LinearLayout) findViewById(R.id.llError);
		emptyLayout = (LinearLayout) findViewById(R.id.llEmpty);
		
		refreshListView = (PRefreshListView) findViewById(R.id.lvProduct);		
		listView = (InnerListView) refreshListView.getRefreshableView();
		
		refreshListView.setOnRefreshListener(new LikeListRefreshListener(this));
		
		final Resources resIres = getResources();
		int hspacing = resIres.getDimensionPixelOffset(R.dimen.hspacing);
		// This is four ninths of the screen width without the outer spacing, minus one spacing.
		// Example: width 1080 and hspacing 20 give (1040/9)=115, shifted left by 2 to 460, minus
		// 20 = 440.
		itemSize = ((ResourceReleaser.screenWidth - hspacing * 2) / 9) << 2;
		itemSize -= hspacing;
		hspacing = itemSize;
		
		adapter = new ProductAdapter(this, handler, listView);
		listView.setAdapter(adapter);
				
		// The footer starts hidden and is shown by handleMessage once items exist.
		footerView = (LinearLayout) getLayoutInflater().inflate(R.layout.footer_load_product_list, null);
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        
        setViewText(R.id.btnLoadError, R.string.error_reload_page);
        setViewText(R.id.btnReload, R.string.reload_page);
        
        // These lookups must come before refresh() below, which sets their visibility.
        footerEnd = (LinearLayout) footerView.findViewById(R.id.btnEmpty);
        footerLoading = (LinearLayout) footerView.findViewById(R.id.llFooterLoading);
        footerError = (LinearLayout) footerView.findViewById(R.id.llFooterError);
        
        refresh();
        
        Toast.makeText(getApplicationContext(), R.string.loading_like_items, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
				
		// Releases the adapter and empties the merged and liked lists so their products are no
		// longer referenced from here.
		if( adapter != null ) {
			adapter.release();
		}
		
		if( productList != null ) {
			productList.clear();
			productList = null;
		}
		
		if( products != null ) {
			products.clear();
		}
		
		listView = null;
		refreshListView = null;
		System.gc();
	}
}
