/*
 * Reuses the product list with cache type 4, storing its cache expiry in
 * AppSettings.refreshTimeQj, which getCacheExpiry reads back.
 */
package com.prinobex.jiukj.activity;

import com.prinobex.jiukj.prefs.AppSettings;

public class PersonalCenterVariantFragment extends ProductListFragment {

    public PersonalCenterVariantFragment() {
        cacheType = 4;
    }

    @Override
    protected void setCacheExpiry(AppSettings appSettings, long nextExpiry) {
        appSettings.refreshTimeQj = nextExpiry;
    }

    @Override
    protected long getCacheExpiry() {
        return AppSettings.getInstance().refreshTimeQj;
    }

}
