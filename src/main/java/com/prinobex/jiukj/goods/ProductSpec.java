package com.prinobex.jiukj.goods;

/**
 * Reusable banner or tile entry. reset() clears only the title, link and id; imageUrl, linkType,
 * height, width and isTkUrl keep their values.
 */
public class ProductSpec extends Resettable {
    public String title;
    public String imageUrl;
    public String linkUrl;
    public int linkType = 1;
    public int height;
    public int width;
    public int id;
    public boolean isTkUrl = false;

    /**
     * Clears only what differs per display; callers must set width, height, imageUrl and isTkUrl
     * again themselves.
     */
    @Override
    public void reset() {
        title = null;
        linkUrl = null;
        id = 0;
    }
}
