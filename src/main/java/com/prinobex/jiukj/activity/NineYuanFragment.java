/*
 * Hosts three product-list pages in a ViewPager with a radio-button strip that mirrors the current
 * page. A radio check moves the pager through selectPage, and a page change, whether from a swipe
 * or a check, runs onPageChanged, which checks the matching radio, logs an analytics event,
 * retitles the activity's title view and tells the outgoing and incoming pages about their
 * visibility. currentPage is the single index both paths share, and child pages are found by the
 * tag the pager adapter gives them. The root view is inflated once and reused when the view is
 * recreated, so initViews runs only on first creation.
 */
package com.prinobex.jiukj.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prinobex.jiukj.R;
import com.prinobex.jiukj.thirds.AnalyticsHelper;
import com.prinobex.jiukj.thirds.EventIds;

import java.util.List;

public class NineYuanFragment extends BaseFragment implements
        View.OnClickListener, EntryEventListener, ShareChannels, EventIds {

    public int selectedTab = 1;
    ViewPager viewPager;
    /**
     * Index of the page last reported by onPageChanged; it starts at 0, the page the pager first
     * shows.
     */
    int currentPage = 0;
    private TextView titleView;
    private RadioGroup titleGroup;
    private RadioButton radio9;
    private RadioButton radio19;
    private RadioButton radio29;

    /**
     * Must run after rootView is inflated, since every lookup here except the title goes through
     * it.
     */
    private void initViews() {
        viewPager = (ViewPager) findChildView(R.id.frag_nine_view_pager);
        NinePagerAdapter adapter = new NinePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Every page is kept alive: a list page's view is built once and never handed back.
        viewPager.setOffscreenPageLimit(adapter.getCount());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setPageMarginDrawable(R.color.entry_bg_color);

        // The title lives in the host activity's layout, not in this fragment's view.
        titleView = (TextView) getActivity().findViewById(R.id.text_title);
        titleView.setText(R.string.si_9);

        titleGroup = (RadioGroup) rootView.findViewById(R.id.frag_nine_title_rg);
        titleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the three radios leaves position at -1, so no page
                // change is requested.
                NineYuanFragment toSelect = null;
                int position = -1;
                if (checkedId == R.id.frag_nine_radio_9) {
                    toSelect = NineYuanFragment.this;
                    position = 0;
                } else if (checkedId == R.id.frag_nine_radio_19) {
                    toSelect = NineYuanFragment.this;
                    position = 1;
                } else if (checkedId == R.id.frag_nine_radio_29) {
                    toSelect = NineYuanFragment.this;
                    position = 2;
                }
                if (toSelect != null && position >= 0) {
                    toSelect.selectPage(position);
                }
            }
        });

        radio9 = (RadioButton) rootView.findViewById(R.id.frag_nine_radio_9);
        radio19 = (RadioButton) rootView.findViewById(R.id.frag_nine_radio_19);
        radio29 = (RadioButton) rootView.findViewById(R.id.frag_nine_radio_29);
    }

    private BaseFragment getCurrentFragment() {
        return getFragmentAt(currentPage);
    }

    /**
     * Gives null for a page the adapter has not yet created, e.g. before the pager has laid out
     * index 2.
     */
    private BaseFragment getFragmentAt(int pageIndex) {
        // Tag under which the pager adapter registers its pages.
        String tag = "android:switcher:" + R.id.frag_nine_view_pager + ":" + pageIndex;
        return (BaseFragment) getChildFragmentManager().findFragmentByTag(tag);
    }

    private void selectPage(int pageIndex) {
        // viewPager is cleared in onDestroyView(), so a tab change after view teardown must not touch it.
        if (viewPager == null || isMarkedDetached()) {
            return;
        }
        viewPager.setCurrentItem(pageIndex, true);
    }

    /**
     * Checking the radio below also fires the group listener, which asks the pager for the same
     * page again.
     */
    private void onPageChanged(int pageIndex) {
        if (pageIndex == currentPage || isMarkedDetached()) {
            return;
        }
        int nameId = R.string.si_9;
        String eventId = "event_id_nine";
        if (pageIndex == 0) {
            radio9.setChecked(true);
            nameId = R.string.si_9;
            eventId = "event_id_nine";
        } else if (pageIndex == 1) {
            radio19.setChecked(true);
            nameId = R.string.si_19;
            eventId = "event_id_nineteen";
        } else if (pageIndex == 2) {
            radio29.setChecked(true);
            nameId = R.string.si_29;
            eventId = "event_id_twentynine";
        }
        // The event id follows pageIndex: 0 logs the nine event, 1 the nineteen one and 2 the
        // twentynine one.
        AnalyticsHelper.trackEvent(getActivity(), eventId);
        titleView.setText(nameId);
        // Read before currentPage is updated so it still returns the page being left.
        BaseFragment toHide = getCurrentFragment();
        if (toHide != null) {
            toHide.onVisibilityChanged(false);
        }
        // After this line getCurrentFragment returns the newly selected page.
        currentPage = pageIndex;

        BaseFragment toShow = getCurrentFragment();
        if (toShow != null) {
            toShow.onVisibilityChanged(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        // A second onCreateView reuses the view and its listeners instead of inflating again.
        if (rootView != null) {
            // onDestroyView dropped the pager; the kept view still holds it.
            viewPager = (ViewPager) findChildView(R.id.frag_nine_view_pager);
            return rootView;
        }
        // Inflated with no parent, so the layout's root attributes are not merged with a
        // container.
        rootView = layoutInflater.inflate(R.layout.frag_nine, null);
        initViews();
        return rootView;
    }

    public View findChildView(int resId) {
        if (rootView != null) {
            return rootView.findViewById(resId);
        }
        return null;
    }

    @Override
    protected void markDetached() {
        super.markDetached();
        // Passes the detached flag on to each child page so their pending work stops as well.
        List<Fragment> children = getChildFragmentManager().getFragments();
        if (children == null) {
            return;
        }

        for (int i = 0; i < children.size(); i++) {
            BaseFragment f = (BaseFragment) children.get(i);
            if (f != null) {
                f.markDetached();
            }
        }
    }

    /**
     * Called by the host when this whole fragment is shown or hidden; it restores the title and
     * hands the change down to the current page only.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        if (titleView != null) {
            // Title follows currentPage: 1 gives si_19, 2 gives si_29, anything else si_9.
            int nameId = R.string.si_9;
            if (currentPage == 1) {
                nameId = R.string.si_19;
            } else if (currentPage == 2) {
                nameId = R.string.si_29;
            }
            titleView.setText(nameId);
        }

        BaseFragment f = getCurrentFragment();
        if (f != null) {
            f.onVisibilityChanged(isVisible);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the pager makes selectPage calls return early until onCreateView finds it again.
        viewPager = null;
    }

    class NinePagerAdapter extends FragmentPagerAdapter {

        public NinePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * POSITION_NONE makes the pager drop and rebuild every page whenever the adapter reports a
         * data change.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Positions 0, 1 and 2 map to ProductListFragmentOne, Two and Three; any other position
         * yields null, which getCount's value of 3 keeps from being asked for.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
            switch (position) {
                case 0:
                    f = new ProductListFragmentOne();
                    break;
                case 1:
                    f = new ProductListFragmentTwo();
                    break;
                case 2:
                    f = new ProductListFragmentThree();
                    break;
                default:
                    break;
            }
            return f;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
