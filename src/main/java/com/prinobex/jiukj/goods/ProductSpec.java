package com.prinobex.jiukj.goods;

/**
 * Reusable spec entry. reset() clears only the title, image and chosen count; desc, unit, stock,
 * price and selected keep their values.
 */
public class ProductSpec extends Resettable {
    public String title;
    public String desc;
    public String imageUrl;
    public int unit = 1;
    public int stock;
    public int price;
    public int count;
    public boolean selected = false;

    /**
     * Clears only what differs per display; callers must set price, stock, desc and selected again
     * themselves.
     */
    @Override
    public void reset() {
        title = null;
        imageUrl = null;
        count = 0;
    }
}
