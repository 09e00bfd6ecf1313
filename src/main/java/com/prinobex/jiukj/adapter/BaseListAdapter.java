/*
 * Base list adapter that holds the context, inflater, handler and list view for its subclasses.
 * Its constructor installs a scroll listener on the list. That listener forwards events to an
 * optional scrollListener, records the last visible position, and posts message 18 to the handler
 * when scrolling stops at or past the adapter's count. It also loads images through Glide with
 * rounded corners and a placeholder. The data methods here return empty values, so subclasses
 * override getCount, getItem, getItemId and getView. release detaches the scroll listener and
 * drops the references, after which sendEmptyMessage does nothing.
 */
package com.prinobex.jiukj.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.prinobex.jiukj.R;
import com.prinobex.jiukj.activity.EntryEventListener;
import com.prinobex.jiukj.utils.GlideHelper;

public class BaseListAdapter extends BaseAdapter implements EntryEventListener {


    /**
     * The view item width of adapter
     */
    public int itemWidth, itemHeight;
    /**
     * The context of the application runtime
     */
    protected Context context = null;
    /**
     * The inflater to render does view
     */
    protected LayoutInflater inflater = null;
    /**
     * The handler to handler view event
     */
    protected Handler handler = null;

    /**
     * The list view
     */
    public AbsListView listView = null;

    /**
     * The last visible position of list view
     */
    private int lastVisiblePosition = 0;
    private int visibleCount = 0;
    private OnScrollListener scrollListener = null;

    public BaseListAdapter(Context context, Handler handler, AbsListView listView) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.handler = handler;
        // The list view must not be null, because the constructor installs its scroll listener
        // right away.
        this.listView = listView;

        /**
         * Open load more
         */
        this.listView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // scrollListener is only forwarded to when it is non-null.
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem,
                            visibleItemCount, totalItemCount);
                }
                // Index of the last visible row in list positions. For example, a first visible
                // item of 10 with 5 visible gives 14.
                lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
                if (visibleItemCount > visibleCount) visibleCount = visibleItemCount + 2;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }

                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    int count = getCount();
                    // Fires only when scrolling stops with the last visible position at or past
                    // the adapter count. With a count of 20, a last visible position of 20 posts
                    // message 18 but 19 does not.
                    if (lastVisiblePosition >= count) {
                        // Ask for the next page
                        sendEmptyMessage(18);
                    }
                }

            }
        });

    }

    /**
     * Clearing the list's scroll listener removes the list's reference to this adapter. A second
     * call is harmless because the list view is checked for null.
     */
    public void release() {
        handler = null;
        context = null;
        inflater = null;
        if (this.listView != null) {
            this.listView.setOnScrollListener(null);
            this.listView = null;
        }
    }

    protected void sendEmptyMessage(int what) {
        // Does nothing once release has cleared the handler.
        if (handler != null)
            handler.sendEmptyMessage(what);
    }

    // --------Update View by model object data --------------//
    protected void loadImage(ImageView imageView, String imageUrl, int position, Object data) {
        loadImageWithPlaceholder(imageView, imageUrl, position, data, R.mipmap.ic_logo_small);
    }

    protected void loadImageWithPlaceholder(ImageView imageView, String imageUrl, int position,
                                            Object data, int placeholder) {
        // Both item sizes must be positive before the view's size is forced.
        if (this.itemWidth > 0 && this.itemHeight > 0) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = this.itemWidth;
            params.height = this.itemHeight;
        }
        // Empty or null URLs show the placeholder in place of a recycled view's image.
        if (imageUrl == null || imageUrl.equals("")) {
            // Clearing the view cancels any Glide load still pending for a recycled view, so that
            // load cannot later overwrite the placeholder.
            GlideHelper.with(context).clear(imageView);
            imageView.setImageResource(placeholder);
            return;
        }

        // Glide's RoundedCorners takes a radius in pixels, so the corners are 10 px on every
        // screen density.
        GlideHelper.with(context).load(imageUrl).transform(new RoundedCorners(10))
                .placeholder(placeholder).into(imageView);
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
