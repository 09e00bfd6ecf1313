package com.prinobex.pull.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SectionListViewTest {

    /**
     * Two sections: headers at positions 0 and 16, each row 50 pixels high
     */
    static class TwoSectionAdapter extends BaseAdapter implements SectionAdapter {

        @Override
        public boolean isSectionViewType(int position) {
            return position == 0 || position == 16;
        }

        @Override
        public int getCount() {
            return 40;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            view.setText(isSectionViewType(position) ? "section " + position : "row " + position);
            return view;
        }
    }

    private int pinnedAfterScrollTo(SectionListView list, int position) {
        list.setSelectionFromTop(position, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(position, list.getFirstVisiblePosition());
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        return list.getPinnedPosition();
    }

    @Test
    public void pinsTheHeaderOfTheSectionInView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SectionListView list = new SectionListView(activity);
        list.setAdapter(new TwoSectionAdapter());
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, pinnedAfterScrollTo(list, 5));
        assertEquals(16, pinnedAfterScrollTo(list, 20));
        assertEquals(16, pinnedAfterScrollTo(list, 16));
    }
}
