/*
 * Reports purchases made on trade pages opened through the Alibc trade SDK to the backend. Each
 * instance carries a pid, source id and context, and its success callback hands them with the
 * trade result to postTradeResult, which logs it and posts a putBuyResult request built by
 * ApiParser.
 */
package com.prinobex.jiukj.thirds.dialog;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.prinobex.jiukj.api.ApiClient;
import com.prinobex.jiukj.api.ApiParser;
import com.prinobex.jiukj.utils.AppUtils;

public class TradeCallback implements AlibcTradeCallback {

    /**
     * Null for pages opened by TradeHelper's cart, order and URL helpers; openDetail passes its
     * pid and item id here.
     */
    private String pid;
    private String sourceId;
    private Object context;

    public TradeCallback(String pid, String sourceId, Object context) {
        this.pid = pid;
        this.sourceId = sourceId;
        this.context = context;
    }

    /**
     * A null tradeResult returns at once, so nothing is logged or posted.
     */
    public static void postTradeResult(String pid, String sourceId, boolean success, AlibcTradeResult tradeResult, Object context) {
        if (tradeResult == null) {
            return;
        }
        AppUtils.log('i', "onTradeSuccess,pid=" + pid + ",source_id=" + sourceId + ",tradeResult=" + tradeResult);
        ApiClient.post("putBuyResult", ApiParser.buildBuyResultRequest(pid, sourceId, true, tradeResult), context, null);
    }

    @Override
    public void onTradeSuccess(AlibcTradeResult tradeResult) {
        postTradeResult(pid, sourceId, true, tradeResult, context);
    }

    @Override
    public void onFailure(final int code, String msg) {
        // The null result makes postTradeResult return immediately, so a failure sends nothing to
        // the backend.
        postTradeResult(pid, sourceId, false, null, context);
    }

}
