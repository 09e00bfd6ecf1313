/*
 * Product tab requesting category 2, the parent pager's page 1, with its refresh expiry in
 * refreshTime19.
 */
package com.prinobex.jiukj.activity;

import com.prinobex.jiukj.prefs.AppSettings;

public class ProductListFragmentTwo extends ProductListFragment {
    public ProductListFragmentTwo() {
        this.cacheType = 2;
    }

    @Override
    protected void setCacheExpiry(AppSettings settings, long expiry) {
        settings.refreshTime19 = expiry;
    }

    @Override
    protected long getCacheExpiry() {
        return AppSettings.getInstance().refreshTime19;
    }
}
