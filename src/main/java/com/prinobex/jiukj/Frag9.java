/*
 * Shows the main list with list type 1, backed by the application's item bundle at index 0. It
 * keeps its load and check times in the nine fields of ChannelState. Unlike Frag19 and Frag29, it
 * starts with userVisible set to true.
 */
package com.prinobex.jiukj;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prinobex.jiukj.config.ChannelState;
import com.prinobex.jiukj.model.ItemBundle;

/**
 * mainlist fragment.
 */
public class Frag9 extends FragMainList
{
    /**
     * constructor.
     */
    public Frag9()
    {
        super();

        listType = 1;
        userVisible = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // red point of this list.
        redPointView = (ImageView) getActivity().findViewById(R.id.image_red_point_nine);

        // The red point above comes from the hosting activity's layout, not this fragment's, and
        // is looked up before the base view is built.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Without channelState, cursor and lastRefreshTime keep their base values. The cursor
        // starts from the saved load time.
        if (channelState != null)
        {
            cursor = channelState.nineLoadTime;
            lastRefreshTime = channelState.nineCheckTime;
        }

        return view;
    }

    @Override
    protected final ItemBundle ensureItemBundle()
    {
        if (context != null)
        {
            // Assumes context is the JkjApp instance, and the base ensureItemBundle is used only
            // when context is null.
            itemBundle = ((JkjApp) context).getItemBundle(0);
            return itemBundle;
        }

        return super.ensureItemBundle();
    }

    /**
     * Writes the field that onCreateView reads back into cursor; saveLastCheckTime likewise feeds
     * lastRefreshTime.
     */
    @Override
    protected final void saveLastLoadTime(ChannelState cs, long time)
    {
        cs.nineLoadTime = time;
    }

    @Override
    protected final void saveLastCheckTime(ChannelState cs, long time)
    {
        cs.nineCheckTime = time;
    }
}
