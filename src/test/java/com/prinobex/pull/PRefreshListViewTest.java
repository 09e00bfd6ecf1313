package com.prinobex.pull;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prinobex.jiukj.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PRefreshListViewTest {

    private PRefreshListView view;
    private int refreshCount = 0;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PRefreshListView(activity, null);
        String[] rows = new String[40];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = "row " + i;
        }
        view.getRefreshableView().setAdapter(
                new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        view.setOnRefreshListener(refreshView -> refreshCount++);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pullDown() {
        AppHost.pull(view, 50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pullAtTopRefreshesOnceAndCompleteHidesHeader() {
        assertEquals(0, view.getRefreshableView().getFirstVisiblePosition());
        pullDown();

        assertEquals(1, refreshCount);
        assertEquals(View.VISIBLE, view.headerLayout.getVisibility());
        assertEquals(RefreshBase.LABEL_REFRESHING,
                ((TextView) view.headerLayout.getChildAt(0)).getText().toString());

        view.onRefreshComplete();
        assertEquals(View.GONE, view.headerLayout.getVisibility());
    }

    @Test
    public void pullWhileScrolledDownDoesNotRefresh() {
        view.getRefreshableView().setSelection(20);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, view.getRefreshableView().getFirstVisiblePosition());

        pullDown();

        assertEquals(0, refreshCount);
        assertEquals(View.GONE, view.headerLayout.getVisibility());
    }
}
