package com.prinobex.pull.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that keeps the header of the section in view pinned at its top, when its adapter is a
 * {@link SectionAdapter}. The next section's header pushes the pinned one up as it arrives.
 */
public class SectionListView extends ListView {

    /**
     * The pinned header view, taken from the adapter; null when none is pinned
     */
    private View pinnedView = null;
    /**
     * View type of pinnedView, or -1 when none is pinned; a pinned view is reused as convertView
     * only for a row of this same type.
     */
    private int pinnedViewType = -1;
    /**
     * How far the next header pushes the pinned one up, zero or less
     */
    private int pinnedOffset = 0;

    public SectionListView(Context context) {
        super(context);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The rows are laid out and drawn first, so the pinned header is drawn over them and reads
        // the rows' current tops.
        super.dispatchDraw(canvas);
        updatePinned();
        if (this.pinnedView == null) return;
        canvas.save();
        // The pinned view is laid out at (0, 0), so it is shifted here by the padding; a negative
        // pinnedOffset slides it up under the top edge.
        canvas.translate(getPaddingLeft(), getPaddingTop() + this.pinnedOffset);
        drawChild(canvas, this.pinnedView, getDrawingTime());
        canvas.restore();
    }

    /**
     * Find the section header at or above the first visible row and bind, measure and lay out
     * its view to the list width.
     */
    private void updatePinned() {
        ListAdapter adapter = getAdapter();
        int headers = 0;
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            headers = getHeaderViewsCount();
        }
        // Adapter position of the first visible row, with the list's header views left out;
        // negative while a header view is still at the top.
        int first = getFirstVisiblePosition() - headers;
        // Nothing is pinned without a SectionAdapter, with no rows, or while a header or footer
        // view is first.
        if (!(adapter instanceof SectionAdapter) || getChildCount() == 0 || first < 0
                || first >= adapter.getCount()) {
            clearPinned();
            return;
        }
        SectionAdapter sections = (SectionAdapter) adapter;
        int section = first;
        // Walk back to the nearest section header at or above the first row; rows above the first
        // header pin nothing.
        while (section >= 0 && !sections.isSectionViewType(adapter.getItemViewType(section))) {
            section--;
        }
        if (section < 0) {
            clearPinned();
            return;
        }

        int type = adapter.getItemViewType(section);
        View convertView = type == this.pinnedViewType ? this.pinnedView : null;
        this.pinnedView = adapter.getView(section, convertView, this);
        this.pinnedViewType = type;

        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams lp = this.pinnedView.getLayoutParams();
        // A fixed layout height is used exactly; otherwise the view takes its own height.
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        this.pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        int height = this.pinnedView.getMeasuredHeight();
        this.pinnedView.layout(0, 0, width, height);

        // The next visible header pushes the pinned one up.
        this.pinnedOffset = 0;
        // Child 0 is the first row, whose section is the pinned one; only a later header can push.
        // With height 40 and the next header's top at 25, the offset is -15.
        for (int i = 1; i < getChildCount(); i++) {
            int position = first + i;
            // Children past the adapter's count are footer views.
            if (position >= adapter.getCount()) break;
            if (sections.isSectionViewType(adapter.getItemViewType(position))) {
                int top = getChildAt(i).getTop() - getPaddingTop();
                if (top < height) this.pinnedOffset = top - height;
                break;
            }
        }
    }

    private void clearPinned() {
        this.pinnedOffset = 0;
        this.pinnedView = null;
        this.pinnedViewType = -1;
    }
}
