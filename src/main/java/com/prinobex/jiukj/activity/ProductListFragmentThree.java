/*
 * Product tab requesting category 3, the parent pager's page 2, with its refresh expiry in
 * refreshTime29.
 */
package com.prinobex.jiukj.activity;

import com.prinobex.jiukj.prefs.AppSettings;

public class ProductListFragmentThree extends ProductListFragment {
    public ProductListFragmentThree() {
        this.cacheType = 3;
    }

    @Override
    protected void setCacheExpiry(AppSettings settings, long expiry) {
        settings.refreshTime29 = expiry;
    }

    @Override
    protected long getCacheExpiry() {
        return AppSettings.getInstance().refreshTime29;
    }
}
