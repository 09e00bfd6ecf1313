/*
 * Builds the category screen: a fixed grid of category icons, followed by a two-column list of
 * promotional items loaded from the server. onCreate adds two rows of four category cells, places
 * a loading view below them and requests the items. The callback stores the SpecList in
 * categoryData and posts message 100, and the handler for it replaces the loading view with one
 * row for each pair of items. Tapping a category opens AtCateContent with a one-based category id.
 * Tapping an item opens AtWeb or AtActivity, depending on the item's linkType.
 */
package com.prinobex.jiukj.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import okhttp3.Response;

import com.prinobex.jiukj.AppBootstrap;
import com.prinobex.jiukj.R;
import com.prinobex.jiukj.api.ApiClient;
import com.prinobex.jiukj.api.ApiParser;
import com.prinobex.jiukj.goods.ProductSpec;
import com.prinobex.jiukj.goods.SpecList;
import com.prinobex.jiukj.base.LifecycleHolder;
import com.prinobex.jiukj.thirds.AnalyticsHelper;
import com.prinobex.jiukj.thirds.EventIds;
import com.prinobex.jiukj.utils.AppUtils;
import com.prinobex.jiukj.utils.GlideHelper;

import java.io.IOException;
import java.util.ArrayList;

public class AtCateGrid extends BaseActivity
	implements View.OnClickListener, CategoryIcons, EventIds {
	
	/**
	 * Opens AtCateContent for the cell at index, passing index + 1 as NAME_CATE, so the first cell
	 * sends 1. An index past the end of either categoryEvents or categories does nothing.
	 */
	class CategoryClickListener implements View.OnClickListener{
		int index = 0;
		public CategoryClickListener(int idx){
			index = idx;
		}
		public void onClick(View view){
			if(index >= categoryEvents.length || index >= categories.length){
				return;
			}
			AnalyticsHelper.trackEvent(getBaseContext(), categoryEvents[index]);
			Intent intent = new Intent(AtCateGrid.this, AtCateContent.class);
			intent.putExtra("NAME_TITLE", getString(categories[index][1]));
			intent.putExtra("NAME_CATE", index + 1);
			startActivity(intent);
		}
	}
	
	/**
	 * The item is looked up when the tap happens, so a tap does nothing if the data is gone or the
	 * index is out of range, and a web item with an empty linkUrl does nothing either.
	 */
	class ItemClickListener implements View.OnClickListener{
		int index = 0;
		public ItemClickListener(int idx){
			index = idx;
		}
		public void onClick(View view){
			ProductSpec item = getActivityItem(index);
			if(item == null) return;
			Intent intent;
			// linkType 为 0 时打开网页，否则打开活动页
			if(item.linkType == 0){
				if(AppUtils.isEmpty(item.linkUrl)) return;
				intent = new Intent(AtCateGrid.this, AtWeb.class);
				intent.putExtra("NAME_WEBURL", item.linkUrl);
			}else{
				intent = new Intent(AtCateGrid.this, AtActivity.class);
				intent.putExtra("NAME_ID", item.id);
			}
			intent.putExtra("NAME_TITLE", item.title);
			startActivity(intent);
		}
	}
	
	private SpecList categoryData = null;
	private LayoutInflater inflater = null;
	private int itemWidth = 0;
	private int halfWidth = 0;
	private View loadingView = null;
	private LinearLayout gridHolder = null;
	
	/**
	 * Lays out four equal-weight category cells, each AppBootstrap.screenWidth / 5 high, with a
	 * 1-pixel gray divider after the first three. The cell index is rowId*4+i, so row 1 holds
	 * indexes 4 to 7. Cells past categories.length are painted white and get no listener.
	 */
	private LinearLayout createRow(int rowId){
		LinearLayout lineLayout = new LinearLayout(this);
		lineLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				AppBootstrap.screenWidth / 5);
		params.weight = 1;
		LayoutParams imgParams =
				new LayoutParams(1, LayoutParams.MATCH_PARENT);
		
		View blankView;
		LinearLayout lLayout;
		ImageView iView;
		TextView tView;
		for(int i=0; i<4; i++){
			int index = rowId*4+i;
			boolean canClick = true;
			blankView = inflater.inflate(R.layout.ig_cate_list, null);
			lineLayout.addView(blankView, params);
			if(index >= categories.length){
				canClick = false;
	    		blankView.setBackgroundColor(Color.WHITE);
			}else{
		    	iView = (ImageView) blankView.findViewById(R.id.image_icon); 
		    	iView.setImageResource(categories[index][0]);
		    	tView = (TextView) blankView.findViewById(R.id.text_platform);
		    	setTextRes(tView, categories[index][1]);
			}
			
			if(canClick){
				setClickListener(blankView, new CategoryClickListener(index));
			}
			
			if(i < 3){
				lLayout = new LinearLayout(this);
				lLayout.setOrientation(LinearLayout.VERTICAL);
				lLayout.setBackgroundResource(R.color.gray3);
				lineLayout.addView(lLayout, imgParams);
			}
		}
		return lineLayout;
	}
	
	/**
	 * Returns null when no data has loaded yet or idx is past the end of the list.
	 */
	private ProductSpec getActivityItem(int idx){
		if(categoryData != null){
			ArrayList<ProductSpec> items = categoryData.getSpecs();
			if(idx < items.size()){
				return items.get(idx);
			}
		}
		return null;
	}
	
	/**
	 * rowId is the index of the first item in the row, not a row number: refreshGrid passes 0, 2,
	 * 4 and so on, and the row shows items rowId and rowId+1. A 1-pixel splitter goes before the
	 * first cell and after each cell, so every row has three. With 3 items, the row that starts at
	 * 2 shows item 2 next to a white blank with no listener.
	 */
	private LinearLayout createActivityRow(int rowId){
		LinearLayout table = new LinearLayout(this);
		table.setOrientation(LinearLayout.HORIZONTAL);
		
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		LayoutParams splitterParams =
				new LayoutParams(1, LayoutParams.MATCH_PARENT);
		LinearLayout splitter = new LinearLayout(this);
		splitter.setOrientation(LinearLayout.VERTICAL);
		table.addView(splitter, splitterParams);
		
		ArrayList<ProductSpec> items = categoryData.getSpecs();
		int size = items.size();

		View grid;
		LinearLayout lLayout;
		for(int i=0; i<2; i++){
			int index = rowId + i;
			boolean canClick = true;
			grid = inflater.inflate(R.layout.ig_cate_act, null);
			table.addView(grid, params);
			if(index >= size){
				canClick = false;
				grid.setBackgroundColor(Color.WHITE);
			}else{
				ProductSpec item = items.get(index);
		    	ImageView iView = (ImageView) grid.findViewById(R.id.image_icon);
		    	// The image is loaded from item.imageUrl through GlideHelper into the cell's icon.
		    	GlideHelper.with(this).load(item.imageUrl).into(iView);
		    	TextView tView = (TextView) grid.findViewById(R.id.text_platform);
		    	setText(tView, item.title);
			}
			
			if(canClick){
				setClickListener(grid, new ItemClickListener(index));
			}
			lLayout = new LinearLayout(this);
			lLayout.setOrientation(LinearLayout.VERTICAL);
			table.addView(lLayout, splitterParams);
		}
		return table;
	}
	
	private void loadActivities(int id){
		ApiClient.post("checkCateAct", ApiParser.buildCateActRequest(), this, new okhttp3.Callback(){
			@Override
			public void onFailure(okhttp3.Call call, IOException e) {
				sendEmptyMessageSafe(101);
			}

			@Override
			public void onResponse(okhttp3.Call call, Response response) throws IOException {
				if(isFinishing()) return;
				String str = response.body().string();
				final LifecycleHolder<SpecList> object = ApiParser.parseCateActList(str);
				if(object == null || object.data == null 
						|| object.status != 100){
					// A reply without data or with a status other than 100 is dropped silently, so
					// the loading view stays on screen.
					return;
				}
				// categoryData is assigned before message 100 is posted, so refreshGrid always
				// reads the new list.
				categoryData = object.data;
		 		if(sendEmptyMessageSafe(100)){
		 			object.release();
		 		}
			}
		});
	}
	
	/**
	 * Adds two category rows, each followed by a 1-pixel gray separator, which gives eight
	 * category slots in all.
	 */
	private void addRows(){
		LayoutParams params1 = new LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		LayoutParams params2 = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		LinearLayout holder = (LinearLayout) findViewById(R.id.llay_cate_grid_holder);
		for(int i=0; i<2; i++){
			holder.addView(createRow(i), params2);
			LinearLayout sepView = new LinearLayout(this);
			sepView.setOrientation(LinearLayout.HORIZONTAL);
			sepView.setBackgroundResource(R.color.gray3);
			holder.addView(sepView, params1);
		}
	}

	/**
	 * Removes the loading view and appends one row for every two items; for example, 5 items give
	 * rows starting at 0, 2 and 4. Only the first row gets the 50-pixel top margin. The separators
	 * here have no background set, unlike the ones in addRows.
	 */
	private void refreshGrid(){
		if(categoryData == null) return;
		LayoutParams sepParam = new LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		LayoutParams frontParam = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		frontParam.topMargin = 50;
		LayoutParams rearParam = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		gridHolder = (LinearLayout)
				findViewById(R.id.llay_cate_grid_holder);
		gridHolder.removeView(loadingView);
		
		int size = categoryData.getSpecs().size();
		for(int i=0; i<size; i+=2){
			LinearLayout table = createActivityRow(i);
			if(i < 1){
				gridHolder.addView(table, frontParam);
			}else{
				gridHolder.addView(table, rearParam);
			}
			LinearLayout sepView = new LinearLayout(this);
			sepView.setOrientation(LinearLayout.HORIZONTAL);
			gridHolder.addView(sepView, sepParam);
		}
	}
	
    @Override
    protected void onHandleMessage(Message msg){
    	super.onHandleMessage(msg);
    	switch(msg.what){
    	// 100: 活动数据已加载
    	case 100:
    		refreshGrid();
    		break;
    	}
    }

	@Override
	public void onClick(View view) {}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_cate_grid);
		setTextRes(R.id.text_title, R.string.si_cate);
		inflater = LayoutInflater.from(this);
		addRows();
		// The loading view is added after the category rows, so it takes the place where
		// refreshGrid later puts the item rows.
		loadingView = inflater.inflate(R.layout.dn_loading, null);
		LinearLayout gridHolder = (LinearLayout)
				findViewById(R.id.llay_cate_grid_holder);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.topMargin = 50;
		gridHolder.addView(loadingView, params);
		loadActivities(121);
		itemWidth = AppBootstrap.screenWidth / 2;
		halfWidth = itemWidth / 2;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The item list is reset and dropped when the screen is destroyed.
		if(categoryData != null){
			categoryData.reset();
			categoryData = null;
		}
		loadingView = null;
	}

}
