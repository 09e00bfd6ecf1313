/*
 * Tests CustomViewPager's timed auto-scroll under Robolectric with a three-page adapter. Pages
 * advance one step per interval and wrap from the last page to the first, and a touch stops the
 * stepping. Time moves only when idle() advances the main looper, so each assert sees exactly the
 * tasks that are due by then.
 */
package com.prinobex.jiukj.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomViewPagerTest {

    private CustomViewPager pager;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        pager = new CustomViewPager(activity);
        // A minimal adapter of three blank views, which gives the pager pages 0 to 2 to move
        // between.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        activity.setContentView(pager);
        pager.setInterval(1000);
        // Runs the tasks that are already due, so the attached pager has settled before a test
        // starts its clock.
        idle(0);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void autoScrollAdvancesEachIntervalAndWrapsAtTheEnd() {
        pager.startAutoScroll();
        // With the 1000 ms interval, no step has run at 999 ms. The idle(1) below reaches 1000 ms,
        // and page 1 shows.
        idle(999);
        assertEquals(0, pager.getCurrentItem());
        idle(1);
        assertEquals(1, pager.getCurrentItem());
        idle(1000);
        assertEquals(2, pager.getCurrentItem());
        idle(1000);
        // The third step starts from page 2 and goes back to 0, which is the wrap at the end of
        // three pages.
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void touchStopsAutoScroll() {
        pager.startAutoScroll();
        idle(1000);
        assertEquals(1, pager.getCurrentItem());
        pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Five intervals pass after the touch and the page stays at 1.
        idle(5000);
        assertEquals(1, pager.getCurrentItem());
    }
}
