/*
 * Supplies a ViewPager with banner images, showing a list of BannerItem objects as an endless
 * carousel. getCount reports Integer.MAX_VALUE once items are set. getItem maps each pager
 * position onto the item list by remainder, and getImageView maps it onto a fixed pool of five
 * reused image views the same way. instantiateItem either shows an image the item already holds
 * or, when the network check passes, starts ImageLoader with the shared options and callback. Page
 * clicks go back to the owner as Handler messages, and release drops every reference and recycles
 * the pooled views.
 */
package com.prinobex.jiukj;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prinobex.jiukj.image.ImageLoader;
import com.prinobex.jiukj.image.ImageOptions;
import com.prinobex.jiukj.image.ImageRequest;
import com.prinobex.jiukj.model.BannerItem;
import com.prinobex.jiukj.util.CommonUtils;
import com.prinobex.jiukj.view.AdImgView;

import java.util.ArrayList;

/**
 * ad pagers.
 */
public class AdpActivityPager extends PagerAdapter
{
    /**
     * on page click listener.
     */
    final class PageClickListener implements View.OnClickListener
    {
        /**
         * Raw pager position as given to instantiateItem, sent without reduction, so it can be far
         * larger than the item count.
         */
        int position = 0;

        /**
         * constructor.
         */
        public PageClickListener(int pos)
        {
            super();
            position = pos;
        }

        @Override
        public final void onClick(View view)
        {
            // Clicks do nothing once release has nulled handler.
            if (handler != null)
            {
                Message msg = new Message();
                msg.what = 6;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }
        }
    }

    private ImageOptions options;
    private ImageRequest.Callback callback;

    /**
     * Size of the view pool: positions share a view by remainder, so positions 2 and 7 both use
     * view 2.
     */
    private final int viewCount = 5;
    private ArrayList<AdImgView> imageViews = null;
    private ArrayList<? extends BannerItem> items = null;

    Context context;
    private ViewPager viewPager = null;
    private Handler handler = null;

    /*
     * constructor.
     */
    public AdpActivityPager(Context con, Handler h)
    {
        this.context = con;
        this.handler = h;

        if (options == null)
        {
            options = new ImageOptions();
            options.type = 1;
            // Images are requested at the screen width minus two pixels, using the
            // AppGlobals.screenWidth value that AtBase.onCreate fills in.
            options.width = AppGlobals.screenWidth - 2;
            options.height = 0;
            options.cacheEnabled = true;
            options.rounded = false;
        }

        if (callback == null)
        {
            callback = new AdPagerImageCallback(this);
        }
    }

    public final BannerItem getItem(int pos)
    {
        if (items != null && pos >= 0)
        {
            int count = items.size();
            if (count > 0)
            {
                // Wraps the position onto the list: with 3 items, position 7 gives item 7 % 3 = 1.
                // A null or empty list, or a negative position, gives null.
                return items.get(pos % count);
            }
        }
        return null;
    }

    @Override
    public int getCount()
    {
        // The huge count lets the pager scroll on as a loop over the items, and zero before
        // setItems shows no pages.
        return (items != null ? Integer.MAX_VALUE : 0);
    }

    public final AdImgView getImageView(int pos)
    {
        // The pool is built lazily on first use, and each view starts reset with centered scaling.
        if (imageViews == null)
        {
            imageViews = new ArrayList<AdImgView>();
            for (int ia = 0; ia < viewCount; ia++)
            {
                AdImgView iv = new AdImgView(context);
                iv.reset();
                iv.setScaleType(ImageView.ScaleType.CENTER);
                imageViews.add(iv);
            }
        }

        // Positions five apart get the same view, which is why instantiateItem checks whether the
        // view is already a child before adding it.
        return imageViews.get(pos % viewCount);
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping the
        // existing ones.
        return POSITION_NONE;
    }

    final public void release()
    {
        context = null;
        handler = null;
        items = null;
        viewPager = null;

        // Passing true recycles each pooled view instead of resetting it, and this happens before
        // the pool list is dropped.
        refreshViews(true);
        if (imageViews != null)
        {
            imageViews.clear();
            imageViews = null;
        }
    }

    private void refreshViews(boolean isFinish)
    {
        if (imageViews != null)
        {
            for (AdImgView v : imageViews)
            {
                if (isFinish)
                {
                    v.recycle();
                }
                else
                {
                    v.reset();
                }
            }
        }
    }

    public final void resumeViews()
    {
        refreshViews(false);
    }

    public final void setItems(ArrayList<? extends BannerItem> list)
    {
        // Views are reset only when a different list object arrives; passing the same list again
        // just rebuilds the pages through notifyDataSetChanged.
        if (items != list)
        {
            items = list;
            refreshViews(false);
        }

        this.notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return (view == object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // The container is kept so the page view can be added to it below, and the cast requires
        // it to be a ViewPager.
        viewPager = (ViewPager) container;

        if (position < getCount())
        {
            AdImgView view = getImageView(position);
            view.setOnClickListener(new PageClickListener(position));

            BannerItem item = getItem(position);
            if (view != null && item != null)
            {
                boolean bLoad = true;
                // An item that already holds its image is shown at once with its tag cleared, and
                // no load is started.
                if (item.getImage() != null)
                {
                    view.showItem(item);
                    view.setTag(null);
                    bLoad = false;
                }

                if (bLoad)
                {
                    // Otherwise a load is tried only when the network check returns nonzero, and
                    // that result is also stored in CommonUtils.networkState.
                    bLoad = (CommonUtils.networkState = CommonUtils.checkNetworkAvailable(context)) != 0;
                }

                if (bLoad)
                {
                    item.attachView(view, item);
                    view.reset();
                    // The view is reset and attached to the item first; the load gets the shared
                    // options, the callback made in the constructor and the position.
                    ImageLoader.load(options, item, callback, position);
                }

                // Because views are pooled, this view can already be in the pager, and adding a
                // view that already has a parent would throw.
                if (viewPager.indexOfChild(view) < 0)
                {
                    viewPager.addView(view, (ViewGroup.LayoutParams) null);
                }

                return view;
            }
        }

        // A position at or past getCount, or one with no item, produces no page.
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        ((ViewPager) container).removeView((View) object);
    }
}
