/*
 * Base fragment with a one-way loaded flag, an empty visibility hook, and a slide-in animation on
 * activity starts.
 */
package com.prinobex.jiukj;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * base fragment of application.
 */
public class FragBase extends Fragment
{
    private boolean loaded = false;

    protected void markLoaded()
    {
        // Nothing here resets the flag, so once marked the fragment stays loaded.
        loaded = true;
    }

    protected boolean isLoaded()
    {
        return loaded;
    }

    public void onVisibilityChanged(boolean visible)
    {
        // callback.
    }

    @Override
    public void startActivity(Intent intent)
    {
        super.startActivity(intent);

        // Needs an attached activity, and the animation is applied through it after the start.
        getActivity().overridePendingTransition(R.anim.am_slide_in_right, R.anim.am_slide_out_left);
    }
}
