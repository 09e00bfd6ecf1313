/*
 * Product tab requesting category 1 with its expiry in refreshTime9; it is the parent pager's page
 * 0.
 */
package com.prinobex.jiukj.activity;

import com.prinobex.jiukj.prefs.AppSettings;

public class ProductListFragmentOne extends ProductListFragment {
    public ProductListFragmentOne() {
        this.cacheType = 1;
        // Starts visible since the parent pager opens on page 0 and onPageChanged reports only
        // changes of page.
        this.visible = true;
    }

    @Override
    protected void setCacheExpiry(AppSettings settings, long expiry) {
        settings.refreshTime9 = expiry;
    }

    @Override
    protected long getCacheExpiry() {
        return AppSettings.getInstance().refreshTime9;
    }
}
