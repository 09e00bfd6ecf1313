/*
 * Holds the entries for the tool grid. Each MENU_ITEMS row pairs an icon resource with a title
 * string, and the row's index is the grid position that PersonalCenterFragment lays out and
 * dispatches on.
 */
package com.prinobex.jiukj.activity;

import com.prinobex.jiukj.R;

public interface MenuConfig {

    /**
     * Order matters because ToolItemClickListener switches on these indices: 0 is the cart, 1
     * share, 2 settings, 3 help, 4 about, and 5 to 8 open URL slots 0 to 3.
     */
    public final static int MENU_ITEMS[][] = {
            {R.mipmap.ic_shopping_cart, R.string.si_menu_shopcar},
            {R.mipmap.ic_share1, R.string.si_share_app1},
            {R.mipmap.ic_setting_blue, R.string.si_setting},
            {R.mipmap.ic_help, R.string.si_menu_help},
            {R.mipmap.ic_about_us, R.string.si_about_us},
            {R.mipmap.ic_ali_jipiao, R.string.si_dingjipiao},
            {R.mipmap.ic_taobao_lvxing, R.string.si_ali_lvxing},
            {R.mipmap.ic_tianmao_chaoshi, R.string.si_tianm_chaoshi},
            {R.mipmap.ic_taobao_tejia, R.string.si_tiantian_tejia}};

    public final static String MENU_URLS[] = {
            "http://h5.m.taobao.com/awp/mtb/mtb.htm?#!/awp/mtb/olist.htm?sta=4",
            "http://h5.m.taobao.com/awp/base/cart.htm?#!/awp/base/cart.htm",
            "http://h5.m.taobao.com/awp/mtb/mtb.htm?#!/awp/mtb/olist.htm?sta=5",
            "http://h5.m.taobao.com/fav/index.htm?#!goods/queryColGood-1"};

}
