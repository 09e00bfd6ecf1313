/*
 * A Scroller that runs every scroll animation for durationFactor times the requested duration.
 * CustomViewPager installs one in place of ViewPager's own scroller.
 */
package com.prinobex.jiukj.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScaledScroller extends Scroller {

    private double durationFactor=1;

    public ScaledScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDurationFactor(double scale) {
        durationFactor = scale;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The scaled time is truncated to int. For example, 250 ms at factor 1.5 gives 375 ms.
        super.startScroll(startX, startY, dx, dy, (int)(duration*durationFactor));
    }
}
