/*
 * A Resettable base with private dirty and version fields; its reset() clears nothing.
 */
package com.prinobex.jiukj.goods;

public class BaseModel extends Resettable {
    private boolean dirty = false;
    private int version = 0;

    @Override
    public void reset() {
    }
}
