package com.prinobex.jiukj.thirds;

/**
 * Analytics event ids: toolEvents has one per MenuConfig.MENU_ITEMS row, categoryEvents one per
 * CategoryIcons.categories row, in the same order.
 */
public interface EventIds {
    /**
     * Indexed by MenuConfig.MENU_ITEMS position: adding or moving a menu row needs the same change
     * here.
     */
    String[] toolEvents = {"ed_tool_shopcar", "ed_tool_share_app", "ed_tool_setting",
            "ed_tool_help", "ed_tool_about_us", "ed_tool_jipiao", "ed_tool_ali_lvxing",
            "ed_tool_tianm_chaoshi", "ed_tool_tiantian_tejia"};

    /**
     * Same rule for CategoryIcons.categories: seven ids, one per row, in order.
     */
    String[] categoryEvents = {"ed_cate_nvzhuang", "ed_cate_nanzhuang", "ed_cate_xiebao",
            "ed_cate_muying", "ed_cate_jujia", "ed_cate_meizhuang", "ed_cate_qita"};
}
