package com.prinobex.jiukj;

import android.app.Application;

import com.prinobex.jiukj.goods.ProductInfo;
import com.prinobex.jiukj.thirds.AnalyticsHelper;
import com.prinobex.jiukj.thirds.PushManager;
import com.prinobex.jiukj.thirds.dialog.TradeHelper;

public class AppCommon extends Application {
    private static final String TAG = "AppCommon";
    private static AppCommon instance = null;
    private ProductInfo config = null;

    public ProductInfo getConfig() {
        return this.config;
    }

    public void setConfig(ProductInfo config) {
        this.config = config;
    }

    public void clearConfig() {
        this.config = null;
    }

    public void resetConfig() {
        clearConfig();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PushManager.initPush(getApplicationContext());
        AnalyticsHelper.initTalkingData(getApplicationContext());
        TradeHelper.initSdk(instance);
    }
}
