// Stand-in for the trade SDK, which can't be had: how a page is to be opened.
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Native
}
