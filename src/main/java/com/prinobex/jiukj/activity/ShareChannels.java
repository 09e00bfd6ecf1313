/*
 * Lists the share targets as four rows of {mipmap id, string id}, plus a separate array of three
 * share keys.
 */
package com.prinobex.jiukj.activity;

import com.prinobex.jiukj.R;

public interface ShareChannels {
    int[][] shareItems = {
            {R.mipmap.share_qzone_bg, R.string.si_share_qzone},
            {R.mipmap.share_qq_bg, R.string.si_share_qq_friend},
            {R.mipmap.share_wc, R.string.si_share_weixin_circle},
            {R.mipmap.share_wx, R.string.si_share_weixin_friend},
    };
    String[] shareKeys = {"", "qq", "sina"};

}
