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
    public String dateText;
    public String rank;

    /**
     * 商品id
     */
    public long goodsId;

    /**
     * 子标题
     */
    public String subtitle;
    public String originalPrice;

    /**
     * 已售件数
     */
    public String orderCount;

    /**
     * 价格
     */
    public String priceText;

    /**
     * 商品标题
     */
    public String title;

    /**
     * 产品图片地址
     */
    public String imageUrl;
    public String url;

    public String couponInfo;

    /**
     * 是否为分组标题
     */
    public boolean isHeader = false;

    public boolean favored = false; /// 是否已经收藏
    public int sales;

    /**
     * 服务器的商品编号
     */
    public int pid;

    /**
     * 详情页注入的脚本
     */
    public String pageScript;


    /**
     * Does nothing when info is null or goodsId is below 1. The activity must be a BaseActivity,
     * or the cast throws before anything is shown.
     */
    public static void openDetail(ProductInfo info, Activity activity,
                                  String injectJs) {
        if (info == null) {
            return;
        }

        if (info.goodsId >= 1) {
            final BaseActivity baseActivity = (BaseActivity) activity;
            // The loading dialog is shown on both paths, before either the external or the in-app
            // page opens.
            baseActivity.showLoadingDialog();
            // The pid goes to the trade page's callback and is sent with the click report.
            String pid = String.valueOf(info.pid);
            // 大于 10000 的 id 交给第三方打开，否则进入应用内的详情页
            if (info.goodsId > 10000) {
                TradeHelper.openDetail(pid, String.valueOf(info.goodsId),
                        activity);
            } else {
                AppCommon app = (AppCommon) activity.getApplicationContext();
                // The detail page reads the product from the application object, so it must be
                // stored before the activity starts.
                app.setProduct(info);
                Intent intent = new Intent(app, AtProductDetail.class);
                // The script extra is left out when empty, so the detail page sees no value rather
                // than an empty string.
                if (!AppUtils.isEmpty(injectJs)) {
                    intent.putExtra("NAME_INJECT_JS", injectJs);
                }

                activity.startActivity(intent);
            }
            // The click is reported after either path, including ids above 10000.
            trackClick("p10001", pid, activity);
        }
    }


    /**
     * Sends the click report as a background post; no callback is given, so the result is ignored.
     */
    public static void trackClick(String spm, String pid, Activity activity) {
        org.json.JSONObject params = ApiParser.buildClickRequest(spm, pid);
        ApiClient.post("upTjClick", params, activity, null);
    }

    /**
     * 清空部分字段以便复用该对象。
     */
    @Override
    public void reset() {
        // dateText, subtitle, goodsId, pid, the price, original price, order and coupon texts and
        // the header and favored flags are kept; a reused object must set them again.
        title = null;
        imageUrl = null;
        url = null;
        pageScript = null;
        rank = null;
        sales = 0;
    }
}
