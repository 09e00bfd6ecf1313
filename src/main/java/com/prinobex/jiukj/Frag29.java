/*
 * Shows the main list with list type 3, backed by the application's item bundle at index 2. It
 * marks new content with its own red point view and keeps its load and check times in the
 * twentynine fields of ChannelState.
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
public class Frag29 extends FragMainList
{
    /**
     * constructor.
     */
    public Frag29()
    {
        super();
        listType = 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // red point of this list.
        redPointView = (ImageView) getActivity().findViewById(R.id.image_red_point_twentynine);

        // The red point above comes from the hosting activity's layout, not this fragment's, and
        // is looked up before the base view is built.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (channelState != null)
        {
            // Without channelState, cursor and lastRefreshTime keep their base values. The
            // cursor starts from the saved load time.
            cursor = channelState.twentynineLoadTime;
            lastRefreshTime = channelState.twentynineCheckTime;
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
            itemBundle = ((JkjApp) context).getItemBundle(2);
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
        cs.twentynineLoadTime = time;
    }

    @Override
    protected final void saveLastCheckTime(ChannelState cs, long time)
    {
        cs.twentynineCheckTime = time;
    }
}
