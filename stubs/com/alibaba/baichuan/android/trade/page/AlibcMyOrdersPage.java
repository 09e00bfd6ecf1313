// Stand-in for the trade SDK, which can't be had: the orders page, on the tab for orderType (0 all,
// 1 wait pay, 2 wait receive, 3 wait rate, 4 refund, as TradeHelper uses them).
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyOrdersPage extends AlibcBasePage {
    private static final String[] TABS = {"all", "waitPay", "waitConfirm", "waitRate", "refund"};

    private final int orderType;

    public AlibcMyOrdersPage(int orderType, boolean allOrder) {
        this.orderType = orderType;
    }

    @Override
    public String getUrl() {
        String tab = orderType >= 0 && orderType < TABS.length ? TABS[orderType] : TABS[0];
        return "https://h5.m.taobao.com/mlapp/olist.html?tabCode=" + tab;
    }
}
