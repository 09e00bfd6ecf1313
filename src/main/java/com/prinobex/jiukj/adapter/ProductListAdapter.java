/*
 * Turns a list of ProductInfo into two kinds of rows: section headers showing a date and notice,
 * and product cards. isSectionViewType tells SectionListView which view type is the header.
 * updateProducts keeps a reference to the caller's list and refreshes the rows. Card taps post
 * message 2 for the card body and 3 for the share icon, with the row position, to the handler.
 * Image size is a square of 0.42 times the screen width, applied through the base class's image
 * loader.
 */
package com.prinobex.jiukj.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinobex.jiukj.AppBootstrap;
import com.prinobex.jiukj.R;
import com.prinobex.jiukj.goods.ProductInfo;
import com.prinobex.jiukj.goods.ProductList;
import com.prinobex.jiukj.utils.AppUtils;
import com.prinobex.pull.widget.SectionAdapter;
import com.prinobex.pull.widget.SectionListView;

import java.util.ArrayList;

/**
 * Define the group of entry list view
 */
public class ProductListAdapter extends BaseListAdapter implements SectionAdapter {

    /**
     * The view type of header item
     */
    private final int viewTypeHeader = 1;
    /**
     * The view types must stay within 0 to getViewTypeCount() - 1, which here means 0 for items
     * and 1 for headers.
     */
    private final int viewTypeItem = 0;
    /**
     * The group of entry
     */
    private ArrayList<ProductInfo> products = null;
    /**
     * For example, on a 1080-pixel-wide screen this is (int) (0.42 * 1080) = 453.
     */
    public int itemSize = 0;

    public ProductListAdapter(Context context, Handler handler, SectionListView listView) {
        super(context, handler, listView);
        this.itemSize = (int) (0.42 * AppBootstrap.screenWidth);
        this.itemWidth = this.itemSize;
        this.itemHeight = this.itemSize;
    }

    /**
     * A single holder is shared by all rows. getView reassigns its fields from the current row
     * each time, so it only ever points at the last row drawn.
     */
    private ItemHolder itemHolder = null;

    private ItemHolder getItemHolder() {
        if (this.itemHolder == null) {
            this.itemHolder = new ItemHolder();
        }

        return this.itemHolder;
    }

    @Override
    public void release() {
        super.release();
        this.products = null;
    }

    /**
     * Keeps whichever list is passed and always notifies. AtActivity passes the same list after
     * refilling it, so the notify is what updates the rows.
     */
    public void updateProducts(ProductList page, ArrayList<ProductInfo> products) {
        if (products == null || this.products != products) {
            this.products = products;
        }
        this.notifyDataSetChanged();
    }


    public ProductInfo getProduct(int position) {
        // Positions at or past the product count return null, as does a missing list.
        if (products == null || position >= getCount()) return null;
        return products.get(position);
    }

    @Override
    public boolean isSectionViewType(int viewType) {
        // Compares the view type that SectionListView passes with the header type.
        return viewType == viewTypeHeader;
    }

    @Override
    public int getCount() {
        if (products != null)
            return products.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return getProduct(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Header items are drawn as section headers; a null list throws here.
        return products.get(position).isHeader ? viewTypeHeader : viewTypeItem;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows report themselves as disabled, so they cannot be clicked or selected.
        ProductInfo product = products.get(position);
        if (product.isHeader) return false;
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // The product is read before the switch, so both row types work from the same item.
        ProductInfo product = this.products.get(position);
        View view = null;
        int viewType = getItemViewType(position);
        switch (viewType) {
            case viewTypeHeader:
                HeaderHolder holder = null;
                // A recycled view without the header's date text is not a header, so a new header
                // view is inflated instead of reusing it.
                if (convertView == null || convertView.findViewById(R.id.text_date) == null) {
                    view = this.inflater.inflate(R.layout.il_entry_list_header, null);
                    holder = new HeaderHolder();
                    holder.dateView = (TextView) view.findViewById(R.id.text_date);
                    holder.noticeView = (TextView) view.findViewById(R.id.text_notice);
                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (HeaderHolder) convertView.getTag();
                }
                holder.dateView.setText(!AppUtils.isEmpty(product.dateText) ? Html
                        .fromHtml(product.dateText) : "");
                holder.noticeView.setText(!AppUtils.isEmpty(product.subtitle) ? Html
                        .fromHtml(product.subtitle) : "");
                break;

            case viewTypeItem:
            default:
                ItemHolder itemHolder = this.getItemHolder();
                view = convertView;
                // Only a view containing the card's title is reused. Anything else is replaced by
                // a freshly inflated card.
                if (view == null || view.findViewById(R.id.textview_title) == null) {
                    view = this.inflater.inflate(R.layout.il_entry_list_small, null);

                    // The strike-through is set only when the view is inflated. Recycled cards
                    // keep the flag on both original-price texts.
                    TextView originalPriceMark = (TextView) view.findViewById(R.id.text_original_price_mark);
                    originalPriceMark.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                    itemHolder.originalPriceView = (TextView) view.findViewById(R.id.text_original_price);
                    itemHolder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }


                // The lookups run on every call because the shared holder otherwise still points
                // at the previous row's views.
                itemHolder.headLayout = (LinearLayout) view.findViewById(R.id.layout_head);
                itemHolder.titleView = (TextView) view.findViewById(R.id.textview_title);
                itemHolder.imageView = (ImageView) view.findViewById(R.id.imageview_goods_pic);
                itemHolder.orderCountView = (TextView) view.findViewById(R.id.text_order_count);
                itemHolder.priceView = (TextView) view.findViewById(R.id.text_price);
                itemHolder.originalPriceView = (TextView) view.findViewById(R.id.text_original_price);
                itemHolder.rootLayout = (RelativeLayout) view.findViewById(R.id.layout_root_content);
                itemHolder.couponInfoView = (TextView) view.findViewById(R.id.il_e_l_left_coupon_info);

                if (position < products.size()) {
                    itemHolder.titleView
                            .setText(!AppUtils.isEmpty(product.title) ? Html
                                    .fromHtml(product.title) : "");
                    itemHolder.orderCountView.setText(product.orderCount);

                    itemHolder.priceView.setText(product.priceText);
                    itemHolder.originalPriceView.setText(product.originalPrice);

                    itemHolder.couponInfoView.setText(!AppUtils.isEmpty(product.couponInfo) ? product.couponInfo : "");

                    // Each inflated card gets one listener, stored in its root layout's tag and
                    // also set on the share icon. A recycled card only has the listener's position
                    // updated, so taps report the row currently shown.
                    if (itemHolder.rootLayout.getTag() == null) {
                        ItemClickListener listener = new ItemClickListener(position);
                        itemHolder.rootLayout.setTag(listener);
                        itemHolder.rootLayout.setOnClickListener(listener);
                        view.findViewById(R.id.imgView_item_share).setOnClickListener(listener);
                    } else {
                        ItemClickListener listener = (ItemClickListener) itemHolder.rootLayout.getTag();
                        listener.setPosition(position);
                    }
                }

                // An empty or missing URL shows the placeholder, so a recycled card never keeps
                // the previous product's image.
                this.loadImage(
                        itemHolder.imageView,
                        product.imageUrl,
                        position,
                        product.imageUrl);
                break;
        }
        return view;
    }

    /**
     * Stored as the header view's tag and read back when that view is reused.
     */
    class HeaderHolder {
        TextView dateView;
        TextView noticeView;
    }

    /**
     * The goods item layout
     *
     */
    public class ItemHolder {
        public LinearLayout headLayout = null;
        public TextView titleView = null;
        public ImageView imageView = null;
        public TextView orderCountView = null;
        public TextView priceView = null;
        public TextView originalPriceView = null;
        public RelativeLayout rootLayout = null;
        public FrameLayout frameLayout = null;
        public TextView couponInfoView = null;
    }

    /**
     * One instance per card view, shared by the card body and its share icon. The position is
     * changed in place whenever the card is rebound.
     */
    class ItemClickListener implements View.OnClickListener {

        int position = -1;

        public ItemClickListener(int position) {
            this.position = position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            //Handler view actions
            if (handler == null) return;
            int id = v.getId();
            Message msg = new Message();
            msg.arg1 = position;
            // The card body sends 2, which AtActivity handles by opening the product detail. Any
            // other view with this listener, which here is the share icon, sends 3 to open
            // sharing.
            if (id == R.id.layout_root_content) {
                // Jump to detail of goods
                msg.what = 2;
            } else {
                msg.what = 3;
            }
            handler.sendMessage(msg);
        }
    }


}
