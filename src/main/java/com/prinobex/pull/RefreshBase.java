package com.prinobex.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout holding a header and a refreshable view. Pulling the refreshable view down
 * while it is at its top shows the header and calls the refresh listener.
 */
public abstract class RefreshBase<T extends View> extends LinearLayout {

    /**
     * Listener called when a refresh starts
     */
    public interface OnRefreshListener<T extends View> {
        void onRefresh(RefreshBase<T> refreshView);
    }

    private static final String LABEL_PULL = "下拉刷新";
    private static final String LABEL_REFRESHING = "正在刷新…";

    /**
     * The header shown while pulling and refreshing; hidden otherwise
     */
    private final LinearLayout headerLayout;
    private final TextView labelView;
    private final TextView lastUpdatedView;
    private final LoadingLayoutProxy loadingLayoutProxy = new LoadingLayoutProxy();

    private final T refreshableView;
    private OnRefreshListener<T> refreshListener = null;

    /**
     * The pull distance in pixels needed to start a refresh
     */
    private final int threshold;
    private final int touchSlop;
    private float initialX, initialY;
    private boolean tracking = false;
    private boolean pulling = false;
    private boolean refreshing = false;

    public RefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        // 60dp: e.g. 120 px at density 2.
        this.threshold = (int) (60 * density);
        // Moves within the system slop are left to the list as taps.
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        this.headerLayout = new LinearLayout(context);
        this.headerLayout.setOrientation(VERTICAL);
        this.headerLayout.setGravity(Gravity.CENTER);
        // The header is at least the threshold tall.
        this.headerLayout.setMinimumHeight(this.threshold);
        this.labelView = new TextView(context);
        this.labelView.setText(LABEL_PULL);
        this.lastUpdatedView = new TextView(context);
        this.lastUpdatedView.setVisibility(View.GONE);
        this.headerLayout.addView(this.labelView);
        this.headerLayout.addView(this.lastUpdatedView);
        // Hidden until a pull; added first so it sits above the list.
        this.headerLayout.setVisibility(View.GONE);
        addView(this.headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Called from this constructor, before a subclass's own fields are set.
        this.refreshableView = createRefreshableView(context, attrs);
        // Height 0 with weight 1: the list fills what the header leaves.
        addView(this.refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /**
     * Create the view to be refreshed
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Whether the refreshable view is scrolled to its top, so a pull down starts a refresh
     */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return this.refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.refreshListener = listener;
    }

    public final LoadingLayoutProxy getLoadingLayoutProxy() {
        return this.loadingLayoutProxy;
    }

    /**
     * Show the refreshing header; with notify the refresh listener is called as for a pull.
     * Does nothing while a refresh is running.
     */
    public final void setRefreshing(boolean notify) {
        // Repeat calls while refreshing neither call the listener again nor change the header.
        if (this.refreshing) return;
        this.refreshing = true;
        this.labelView.setText(LABEL_REFRESHING);
        this.headerLayout.setVisibility(View.VISIBLE);
        // With notify false only the header is shown.
        if (notify && this.refreshListener != null) {
            this.refreshListener.onRefresh(this);
        }
    }

    /**
     * End the refresh and hide the header
     */
    public final void onRefreshComplete() {
        // Also clears pulling; when idle it just hides the header.
        this.refreshing = false;
        this.pulling = false;
        this.labelView.setText(LABEL_PULL);
        this.headerLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, touches go straight to the list.
        if (this.refreshing) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Decided at the down event: a gesture that starts scrolled down never becomes a
                // pull.
                this.tracking = isReadyForPull();
                this.pulling = false;
                this.initialX = ev.getX();
                this.initialY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Rechecked on each move, as the list may scroll away from its top.
                if (!this.tracking || !isReadyForPull()) break;
                float dy = ev.getY() - this.initialY;
                // Only a downward move steeper than it is wide starts a pull.
                if (dy > this.touchSlop && dy > Math.abs(ev.getX() - this.initialX)) {
                    this.pulling = true;
                    this.labelView.setText(LABEL_PULL);
                    this.headerLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                this.tracking = false;
                break;
        }
        // Returning true takes the rest of the gesture from the list; onTouchEvent then handles
        // it.
        return this.pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events outside a pull get the layout's normal handling.
        if (!this.pulling) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                this.pulling = false;
                this.tracking = false;
                // Measured from the down point: with a threshold of 120 px, a release 130 px lower
                // refreshes and 100 px lower only hides the header.
                if (ev.getY() - this.initialY >= this.threshold) {
                    setRefreshing(true);
                } else {
                    this.headerLayout.setVisibility(View.GONE);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                this.pulling = false;
                this.tracking = false;
                this.headerLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Every event of a pull is consumed.
        return true;
    }

    /**
     * Sets the texts of the header
     */
    public class LoadingLayoutProxy {

        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdatedView.setText(label);
            // Null or empty hides the line.
            lastUpdatedView.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
