/*
 * Checks under Robolectric that a CustomPIndicator with three dots starts with dot 0 shown as
 * selected, and that onPageSelected(2) keeps three dots with only dot 2 selected. Each dot is
 * identified by the drawable resource its ImageView was created from.
 */
package com.prinobex.jiukj.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.ImageView;

import com.prinobex.jiukj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomPIndicatorTest {

    /**
     * Reads the drawable resource id the dot at index was built from, using Robolectric's drawable
     * shadow. The cast requires every child of the indicator to be an ImageView.
     */
    private static int dotRes(CustomPIndicator indicator, int index) {
        return shadowOf(((ImageView) indicator.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void onPageSelectedMarksThatDotOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomPIndicator indicator = new CustomPIndicator(activity);
        indicator.setCount(3);
        activity.setContentView(indicator);
        // Runs the tasks queued on the main looper, so work posted after the view is attached has
        // finished before the first check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.dr_page_selected, dotRes(indicator, 0));

        indicator.onPageSelected(2);

        assertEquals(3, indicator.getChildCount());
        assertEquals(R.drawable.dr_page_unselected, dotRes(indicator, 0));
        assertEquals(R.drawable.dr_page_unselected, dotRes(indicator, 1));
        assertEquals(R.drawable.dr_page_selected, dotRes(indicator, 2));
    }
}
