package com.prinobex.jiukj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerCompat extends ViewPager {
    private boolean touchLocked = false;

    public ViewPagerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // A nested ViewPager consumes the scroll unless it is on its last page and swiped further
        if (v != this && v instanceof ViewPager) {
            ViewPager vp = (ViewPager) v;

            if(vp.getCurrentItem()!=vp.getAdapter().getCount()-1
                    || dx>=0)
            {
                return true;
            }
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean arrowScroll(int direction) {
        // While touch is locked, keyboard paging is refused.
        if (touchLocked) {
            return false;
        }

        // Only left and right focus directions page. Others return false.
        if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
            return super.arrowScroll(direction);
        }

        return false;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchLocked)
            return false;

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Any exception from the base touch handling is dropped, and the event is reported as
        // unhandled.
        try {
            return super.onTouchEvent(ev);
        } catch (Exception ex) {
            //ignore
        }
        return false;
    }

    public void setViewTouchMode(boolean lock) {
        // A fake drag starts or ends only when isFakeDragging() differs from the requested lock, so
        // repeating the same value changes only touchLocked.
        if (lock && !isFakeDragging())
            beginFakeDrag();
        else if (!lock && isFakeDragging()) {
            endFakeDrag();
        }

        touchLocked = lock;
    }
}
