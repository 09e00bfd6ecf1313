package com.prinobex.jiukj.goods;

import android.app.Activity;
import android.content.Intent;

import com.prinobex.jiukj.AppCommon;
import com.prinobex.jiukj.activity.AtProductDetail;
import com.prinobex.jiukj.activity.BaseActivity;
import com.prinobex.jiukj.api.ApiClient;
import com.prinobex.jiukj.api.ApiParser;
import com.prinobex.jiukj.thirds.dialog.TradeHelper;
import com.prinobex.jiukj.utils.AppUtils;

/**
 * 产品信息
 */
public class ProductInfo extends Resettable {
    public String title;
    public String shortDesc;

    /**
     * 商品id
     */
    public long goodsId;

    /**
     * 子标题
     */
    public String subtitle;
    public String couponText;

    /**
     * 店铺名称
     */
    public String shopName;

    /**
     * 店铺链接
     */
    public String shopUrl;

    /**
     * 产品图片地址
     */
    public String imageUrl;

    public String tagText;
    public String moreText;

    public String extra;

    /**
     * 产品详情的数据是否已经获得
     */
    public boolean loaded = false;

    public boolean favored = false; /// 是否已经收藏
    public int sales;

    /**
     * 价格
     */
    public int price;

    /**
     * 附加提示信息
     */
    public String note;


    /**
     * Does nothing when info is null or goodsId is below 1. The activity must be a BaseActivity,
     * or the cast throws before anything is shown.
     */
    public static void openDetail(ProductInfo info, Activity activity,
                                  String commonJs) {
        if (info == null) {
            return;
        }

        if (info.goodsId >= 1) {
            final BaseActivity baseActivity = (BaseActivity) activity;
            // The loading dialog is shown on both paths, before either the external or the in-app
            // page opens.
            baseActivity.showLoadingDialog();
            // price holds the feed's pid, the server's own item id: it is passed as the item and
            // sent with the click report.
            String item = String.valueOf(info.price);
            // 大于 10000 的 id 交给第三方打开，否则进入应用内的详情页
            if (info.goodsId > 10000) {
                TradeHelper.openDetail(item, String.valueOf(info.goodsId),
                        activity);
            } else {
                AppCommon app = (AppCommon) activity.getApplicationContext();
                // The detail page reads the product from the application object, so it must be
                // stored before the activity starts.
                app.setConfig(info);
                Intent intent = new Intent(app, AtProductDetail.class);
                // The script extra is left out when empty, so the detail page sees no value rather
                // than an empty string.
                if (!AppUtils.isEmpty(commonJs)) {
                    intent.putExtra("NAME_INJECT_JS", commonJs);
                }

                activity.startActivity(intent);
            }
            // The click is reported after either path, including ids above 10000.
            trackClick("p10001", item, activity);
        }
    }


    /**
     * Sends the click report as a background post; no callback is given, so the result is ignored.
     */
    public static void trackClick(String spm, String info, Activity activity) {
        org.json.JSONObject params = ApiParser.buildClickRequest(spm, info);
        ApiClient.post("upTjClick", params, activity, null);
    }

    /**
     * 清空部分字段以便复用该对象。
     */
    @Override
    public void reset() {
        // title, goodsId, price, the shop fields and the loaded and favored flags are kept; a
        // reused object must set them again.
        imageUrl = null;
        tagText = null;
        moreText = null;
        note = null;
        shortDesc = null;
        sales = 0;
    }
}
