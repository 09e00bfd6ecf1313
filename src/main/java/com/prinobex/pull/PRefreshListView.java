package com.prinobex.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.prinobex.pull.widget.SectionListView;

/**
 * A pull-to-refresh {@link SectionListView}, used in layouts.
 */
public class PRefreshListView extends RefreshBase<SectionListView> {

    public PRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SectionListView createRefreshableView(Context context, AttributeSet attrs) {
        // The layout attributes, such as the id, stay on this view and are not passed to the list.
        return new SectionListView(context);
    }

    @Override
    protected boolean isReadyForPull() {
        SectionListView list = getRefreshableView();
        // An empty list, or one with no rows laid out yet, counts as at its top.
        if (list.getCount() == 0 || list.getChildCount() == 0) return true;
        View first = list.getChildAt(0);
        // At the top only when the first item shows and is not scrolled under the top padding.
        return list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop();
    }
}
