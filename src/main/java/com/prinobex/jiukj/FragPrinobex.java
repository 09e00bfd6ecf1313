/*
 * Makes the featured list by reusing FragMainList with listType 4 and the app-wide ItemBundle from
 * JkjApp. Its load and check times are kept in ChannelState's featured fields and read back into
 * cursor and lastRefreshTime after the base view is built.
 */
package com.prinobex.jiukj;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prinobex.jiukj.model.ItemBundle;
import com.prinobex.jiukj.config.ChannelState;

/**
 * 精品列表，数据从应用缓存的ItemBundle中取出.
 */
public class FragPrinobex extends FragMainList {

    public FragPrinobex() {
        super();
        this.listType = 4;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //在AtEntry里面找到那个显示在精品标签上的红色点
        this.redPointView = (ImageView)this.getActivity().findViewById(R.id.image_red_point_jingpin);
        View view = super.onCreateView(inflater, container, savedInstanceState);

        //取该频道最后一次加载和刷新的时间
        if (this.channelState != null) {
            this.cursor = this.channelState.featuredLoadTime;

            // This time feeds the 10-minute check in tryRefresh.
            this.lastRefreshTime = this.channelState.featuredCheckTime;
        }

        return view;
    }

    /**
     * 从JkjApp里取出该列表共用的ItemBundle.
     */
    @Override
    protected final ItemBundle ensureItemBundle() {
        if (this.context != null) {
            JkjApp cxt = (JkjApp) this.context;
            // Once a context exists, every instance uses JkjApp's bundle 3 instead of creating its
            // own.
            this.itemBundle = cxt.getItemBundle(3);
            return this.itemBundle;
        } else {
            return super.ensureItemBundle();
        }
    }

    @Override
    protected final void saveLastLoadTime(ChannelState appState, long time) {
        appState.featuredLoadTime = time;
    }
    @Override
    protected final void saveLastCheckTime(ChannelState appState, long time) {
        appState.featuredCheckTime = time;
    }
}
