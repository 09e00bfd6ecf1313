/*
 * Base class for the app's fragments. It holds the inflated root view for subclasses, offers
 * helpers for binding clicks, setting text and showing toasts that do nothing when handed a null
 * view, and opens activities with a slide-in transition. It also keeps a one-way detached flag
 * that subclasses check before touching UI, and an empty visibility hook that a parent fragment
 * calls when its pages switch.
 */
package com.prinobex.jiukj.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.prinobex.jiukj.R;

public class BaseFragment extends Fragment {

    /**
     * Set by subclasses in onCreateView; bindClickById returns without effect while it is null.
     */
    protected View rootView;
    /**
     * Set only by markDetached and never cleared, so a fragment instance stays detached once
     * marked.
     */
    private boolean detached = false;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Looks the view up under rootView, so ids outside this fragment's own layout are not found
     * and nothing is bound.
     */
    protected void bindClickById(int resId, View.OnClickListener listener) {
        if (rootView == null) {
            return;
        }
        View v = rootView.findViewById(resId);
        if (v == null) {
            return;
        }
        bindClick(v, listener);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Runs after the launch so the new activity slides in from the right while this one slides
        // out to the left.
        getActivity().overridePendingTransition(R.anim.am_slide_in_right,
                R.anim.am_slide_out_left);
    }

    protected void bindClick(View v, View.OnClickListener listener) {
        if (v == null) {
            return;
        }
        v.setOnClickListener(listener);
    }

    protected void setTextRes(TextView tv, int resId) {
        if (tv == null) {
            return;
        }
        tv.setText(resId);
    }

    protected void showToast(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    protected boolean isMarkedDetached() {
        return detached;
    }

    protected void markDetached() {
        detached = true;
    }

    /**
     * Does nothing here; overriding fragments react when their parent shows or hides them.
     */
    public void onVisibilityChanged(boolean isVisible) {
    }
}
