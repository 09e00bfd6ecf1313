/*
 * Pager adapter that shows one image per ProductSpec and loops endlessly when there is more than
 * one. With several banners it reports Integer.MAX_VALUE pages, and getBanner maps any page
 * position back to a spec with modulo. Each page is an ImageView filled by Glide, and a tap posts
 * message 4 with the raw page position to the handler given at construction. release drops the
 * context, handler and list, after which the count is 0.
 */
package com.prinobex.jiukj.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.prinobex.jiukj.R;
import com.prinobex.jiukj.activity.EntryEventListener;
import com.prinobex.jiukj.goods.ProductSpec;
import com.prinobex.jiukj.utils.AppUtils;
import com.prinobex.jiukj.utils.GlideHelper;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter implements EntryEventListener {

    private final int maxBanners = 5;
    private ArrayList<? extends ProductSpec> banners = null;
    private Context context;
    private Handler handler = null;

    public BannerPagerAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Keeps the raw pager position, which can be far past the list size. The receiver passes it to
     * getBanner, whose modulo turns it back into a list index.
     */
    class ImageClickListener implements View.OnClickListener {
        int position = 0;

        public ImageClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Taps after release are ignored because the handler is then null.
            if (handler == null) return;
            Message msg = new Message();
            // Banner click event
            msg.what = 4;
            msg.arg1 = position;
            handler.sendMessage(msg);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so a
        // refilled list replaces the old images.
        return POSITION_NONE;
    }

    /**
     * Returns null for a negative position or an empty or missing list. Otherwise it wraps the
     * position, so with 3 banners position 7 maps to 7 % 3 = 1.
     */
    public ProductSpec getBanner(int position) {
        if (banners == null || position < 0) return null;
        int count = banners.size();
        if (count <= 0) return null;
        return banners.get(position % count);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int count = getCount();

        // Positions beyond the count get no page.
        if (position >= count)
            return null;


        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new ImageClickListener(position));
        // A banner with no image URL gets no view and null is returned, so nothing is added to
        // the container for that page.
        ProductSpec spec = getBanner(position);
        if (spec != null && !AppUtils.isEmpty(spec.imageUrl)) {
            GlideHelper.with(context).load(spec.imageUrl).placeholder(R.mipmap.ic_logo_small).into(imageView);
            container.addView(imageView);
            return imageView;
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Always notifies, even when the same list is passed again. AtActivity refills its spec list
     * in place and calls this with that same object.
     */
    public void setBanners(ArrayList<? extends ProductSpec> banners) {
        if (this.banners != banners)
            this.banners = banners;
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Returns 0 for a missing or empty list and 1 for a single banner, which does not loop. Two or
     * more banners report Integer.MAX_VALUE so the pages can be swiped endlessly.
     */
    @Override
    public int getCount() {
        if (banners == null) return 0;
        int count = banners.size();
        if (count == 1) return 1;
        // Endless paging when there is more than one banner
        if (count > 1) {
            return Integer.MAX_VALUE;
        }
        return 0;
    }

    public void release() {
        this.context = null;
        this.handler = null;
        this.banners = null;
    }
}
