/*
 * Drives the entry screen's two pagers, the main four-tab pager and the 9/19/29 pager inside tab
 * 0, through radio taps and direct page changes, then checks that the pager position, the checked
 * radio and the title text agree. tap and swipe each end with settle, so every see call reads a
 * finished page change. Each test grants permissions, then stores the screen from launch in entry,
 * which every helper reads. The second test moves pages out of range and back, then checks that
 * their list and banners return.
 */
package com.prinobex.jiukj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.prinobex.jiukj.AppHost;
import com.prinobex.jiukj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: bottom radios, swipes and the 9/19/29 radios keep pager, radios and title in step. */
@RunWith(RobolectricTestRunner.class)
public class EntryTabsTest extends EntryCase {

    /**
     * Set at the start of each test. see, tap, swipe and settle all read it, so none of them may
     * run before launch.
     */
    private AtEntry entry;

    /**
     * Checks the three things that must move together: the pager's current page, the radio that
     * should be checked, and the shared title view's text against a string resource.
     */
    private void see(int pagerId, int page, int radioId, int titleId) {
        assertEquals(page, ((ViewPager) entry.findViewById(pagerId)).getCurrentItem());
        assertTrue(((RadioButton) entry.findViewById(radioId)).isChecked());
        assertEquals(entry.getString(titleId), ((TextView) entry.findViewById(R.id.text_title)).getText().toString());
    }

    /**
     * Clicks the view as a tap would, then waits until the page change it causes has finished.
     */
    private void tap(int id) {
        entry.findViewById(id).performClick();
        settle();
    }

    /**
     * Sets the pager's page directly in place of a user swipe; the radios and the title are then
     * expected to follow the pager.
     */
    private void swipe(int pagerId, int page) {
        ((ViewPager) entry.findViewById(pagerId)).setCurrentItem(page);
        settle();
    }

    /** Ends the pagers' smooth scrolls as the next drawn frame would (Robolectric draws none). */
    private void settle() {
        AppHost.idleFor(1000);
        // Either pager may be missing from the view tree, because the inner one lives in tab 0's
        // fragment; the null check skips it then.
        for (int id : new int[] {R.id.main_view_pager, R.id.frag_nine_view_pager}) {
            if (entry.findViewById(id) != null) {
                entry.findViewById(id).computeScroll();
                entry.findViewById(id).computeScroll();
            }
        }
        // A short idle afterwards runs whatever the end of the scroll posted.
        AppHost.idleFor(100);
    }

    @Test
    public void radiosSwipesAndTitleStayInStep() {
        AppHost.grantPermissions();
        entry = launch();
        // Radio 19 moves the inner pager to page 1. A swipe to page 2 must then check radio 29 and
        // change the title.
        tap(R.id.frag_nine_radio_19);
        see(R.id.frag_nine_view_pager, 1, R.id.frag_nine_radio_19, R.string.si_19);
        swipe(R.id.frag_nine_view_pager, 2);
        see(R.id.frag_nine_view_pager, 2, R.id.frag_nine_radio_29, R.string.si_29);

        // Tab 1 is reached by its radio, then tabs 3 and 2 by swipes, so the bottom radios must
        // follow the main pager.
        tap(R.id.main_bottom_radio_hot);
        see(R.id.main_view_pager, 1, R.id.main_bottom_radio_hot, R.string.si_hot);
        swipe(R.id.main_view_pager, 3);
        see(R.id.main_view_pager, 3, R.id.entry_bottom_radio_pc, R.string.si_personal_center);
        swipe(R.id.main_view_pager, 2);
        see(R.id.main_view_pager, 2, R.id.entry_bottom_radio_jbp, R.string.si_jbp);

        // Back on tab 0: the title names the 9/19/29 page shown.
        tap(R.id.main_bottom_9k9);
        // The inner pager is still on page 2 from earlier, so the title shows the 29 text, not the
        // 9 text.
        see(R.id.main_view_pager, 0, R.id.main_bottom_9k9, R.string.si_29);
        tap(R.id.frag_nine_radio_9);
        see(R.id.frag_nine_view_pager, 0, R.id.frag_nine_radio_9, R.string.si_9);
    }

    /** Pages left two away come back with their list and banners (29, 9, 29; tab 0, 3, 0). */
    @Test
    public void pagesComingBackShowTheirListsAndBanners() {
        AppHost.grantPermissions();
        entry = launch();
        tap(R.id.frag_nine_radio_29);
        // Waits until page 2 of tab 0 shows its list before moving away from it.
        assertTrue(AppHost.waitFor(() -> ProductListTest.shows(ProductListTest.page(entry, 0, 2), "男士休闲短裤")));
        // Page 9 is two pages from page 29; likewise tab 3 is two tabs from tab 0 below.
        tap(R.id.frag_nine_radio_9);
        tap(R.id.frag_nine_radio_29);
        tap(R.id.entry_bottom_radio_pc);
        tap(R.id.main_bottom_9k9);
        see(R.id.frag_nine_view_pager, 2, R.id.frag_nine_radio_29, R.string.si_29);
        View page = ProductListTest.page(entry, 0, 2);
        assertTrue(ProductListTest.shows(page, "男士休闲短裤"));
        // That page's banners show two indicator dots.
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.pageindicator)).getChildCount());
        // A count of Integer.MAX_VALUE confirms that the banner pager has its adapter again on the
        // returned page.
        assertEquals(Integer.MAX_VALUE, ((ViewPager) page.findViewById(R.id.viewpager_content)).getAdapter().getCount());
    }
}
