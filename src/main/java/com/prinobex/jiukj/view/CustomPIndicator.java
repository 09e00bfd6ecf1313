/*
 * Shows a row of dot images that marks a ViewPager's current page. On attach it creates an
 * inflater and selects the pager's current item, or 0 if no pager is set. Each onPageSelected call
 * first resizes the row to count and then moves the selected image onto one dot. With fewer than
 * two pages, or while detached, the row is hidden. Detaching clears the images, the children and
 * the inflater, so the next attach builds the row again.
 */
package com.prinobex.jiukj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.prinobex.jiukj.R;

/**
 * 自定义圆点轮播指示器.
 */
public class CustomPIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * Number of dots wanted. A change is applied only at the next page selection or attach, not
     * when it is set.
     */
    public int count = 0;
    private ViewPager viewPager = null;
    private LayoutInflater inflater = null;
    /**
     * The dot now showing the selected image. It is switched back to unselected before another dot
     * is picked.
     */
    private ImageView selectedDot = null;

    public CustomPIndicator(Context context) {
        super(context);
    }

    public CustomPIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateIndicators() {
        // The inflater is null before attach and after detach, so no dots can be built then.
        if (inflater == null || count < 2) {
            setVisibility(View.GONE);
            return;
        }

        setVisibility(View.VISIBLE);

        // Add indicators.
        while (getChildCount() < count) {
            ImageView dot = (ImageView) inflater.inflate(R.layout.l_viewpager_num, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only dots after the first get the 15 px left margin, so the gaps fall between dots.
            if (getChildCount() > 0) params.leftMargin = 15;
            addView(dot, params);
            dot.setImageResource(R.drawable.dr_page_unselected);
        }

        // Remove redundant indicators.
        while (getChildCount() > count) {
            // Surplus dots are taken from the front. For example, 5 dots with count 3 removes the
            // first two.
            removeViewAt(0);
        }
    }

      @Override
      public void onPageScrollStateChanged(int state) {
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        showPage(position);
    }

    private void showPage(int page) {
        selectDot(page);
    }

    /**
     * Select specified indicator.
     */
    private void selectDot(int idx) {
        updateIndicators();

        int childCount = getChildCount();
        if (childCount < 1) return;

        if (selectedDot != null)
            selectedDot.setImageResource(R.drawable.dr_page_unselected);

        // The index wraps by modulo. For example, page 7 with 3 dots selects dot 1.
        selectedDot = (ImageView) getChildAt(idx % childCount);
        selectedDot.setImageResource(R.drawable.dr_page_selected);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (inflater == null)
            inflater = LayoutInflater.from(getContext());

        showPage(viewPager != null ? viewPager.getCurrentItem() : 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        for (int i = getChildCount() - 1; i > -1; --i) {
            selectedDot = (ImageView) getChildAt(i);
            selectedDot.setImageBitmap(null);
        }
        selectedDot = null;
        removeAllViews();
        // With no inflater, updateIndicators keeps the view hidden until the next attach.
        inflater = null;
    }

    /**
     * @param viewPager target ViewPager
     */
    public void setViewPager(ViewPager viewPager) {
        // Read only on attach, for the starting page. This method does not register the indicator
        // as a page listener.
        this.viewPager = viewPager;
    }

    public void setCount(int countNum) {
        this.count = countNum;
    }
}
