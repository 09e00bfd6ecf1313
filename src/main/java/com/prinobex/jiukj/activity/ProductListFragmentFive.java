/*
 * Product tab requesting category 5, whose refresh expiry is kept in AppSettings' refreshTimeHot
 * field.
 */
package com.prinobex.jiukj.activity;

import com.prinobex.jiukj.prefs.AppSettings;

public class ProductListFragmentFive extends ProductListFragment {

    public ProductListFragmentFive() {
        this.cacheType = 5;
    }

    @Override
    protected void setCacheExpiry(AppSettings settings, long expiry) {
        settings.refreshTimeHot = expiry;
    }

    @Override
    protected long getCacheExpiry() {
        return AppSettings.getInstance().refreshTimeHot;
    }
}
