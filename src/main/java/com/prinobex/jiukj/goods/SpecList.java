package com.prinobex.jiukj.goods;

import java.util.ArrayList;

/**
 * Holds a lazily created list of specs that reset() empties in place.
 */
public class SpecList extends BaseModel {
    public int pageSize = 1;
    private ArrayList<ProductSpec> specs = null;

    /**
     * Resets each spec before emptying the list, so items still held elsewhere lose their title,
     * link and id. The list object itself is kept.
     */
    @Override
    public void reset() {
        if (specs != null) {
            for (ProductSpec ps : specs) {
                ps.reset();
            }

            specs.clear();
        }
    }

    /**
     * Never returns null: the list is created on first access and the same instance is returned
     * afterwards.
     */
    public ArrayList<ProductSpec> getSpecs() {
        if (specs == null) {
            specs = new ArrayList<ProductSpec>();
        }
        return specs;
    }
}
