/*
 * Pairs each shopping category's icon with its label, one row per category, seven rows in all,
 * each row laid out as {mipmap id, string id}.
 */
package com.prinobex.jiukj.activity;

import com.prinobex.jiukj.R;

public interface CategoryIcons {
    int[][] categories = {
            {R.mipmap.cate_yifu, R.string.si_cate_nvzhuang},
            {R.mipmap.cate_nanzhuang, R.string.si_cate_nanzhuang},
            {R.mipmap.cate_xiebao, R.string.si_cate_xiebao},
            {R.mipmap.cate_muying, R.string.si_cate_muying},
            {R.mipmap.cate_jujia, R.string.si_cate_jujia},
            {R.mipmap.cate_meizhuang, R.string.si_cate_meizhuang},
            {R.mipmap.cate_other, R.string.si_cate_qita},
    };
}
