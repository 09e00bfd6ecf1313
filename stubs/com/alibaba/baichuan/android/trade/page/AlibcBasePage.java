// Stand-in for the trade SDK, which can't be had: a page AlibcTrade can open, by its mobile web
// link.
package com.alibaba.baichuan.android.trade.page;

public abstract class AlibcBasePage {

    public abstract String getUrl();
}
