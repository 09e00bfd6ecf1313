/*
 * Application subclass that sets up push, analytics and the trade SDK when the process starts, and
 * holds the product currently in use, which AppBootstrap clears through resetProduct.
 */
package com.prinobex.jiukj;

import android.app.Application;

import com.prinobex.jiukj.goods.ProductInfo;
import com.prinobex.jiukj.thirds.AnalyticsHelper;
import com.prinobex.jiukj.thirds.PushManager;
import com.prinobex.jiukj.thirds.dialog.TradeHelper;

public class AppCommon extends Application {
    private static final String TAG = "AppCommon";
    private static AppCommon instance = null;
    private ProductInfo product = null;

    public ProductInfo getProduct() {
        return this.product;
    }

    public void setProduct(ProductInfo product) {
        this.product = product;
    }

    public void clearProduct() {
        this.product = null;
    }

    public void resetProduct() {
        clearProduct();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static instance is set before the SDK calls, so it is already non-null when it is
        // passed to TradeHelper.
        instance = this;
        PushManager.initPush(getApplicationContext());
        AnalyticsHelper.initTalkingData(getApplicationContext());
        TradeHelper.initSdk(instance);
    }
}
