/*
 * Holds products, specs and two texts; the getters create each list on demand, and reset() empties
 * the lists but keeps them.
 */
package com.prinobex.jiukj.goods;

import java.util.ArrayList;

public class ProductList extends Resettable {
    private ArrayList<ProductInfo> products = null;
    public String bulletin = null;
    public String injectJs = null;

    private ArrayList<ProductSpec> specs = null;

    /**
     * Empties both lists but does not reset their items. bulletin and injectJs are kept.
     */
    @Override
    public void reset() {
        clearProducts();
        clearSpecs();
    }

    /**
     * Creates the list on the first call and returns that same instance afterwards, so it never
     * returns null and callers fill it in place.
     */
    public ArrayList<ProductInfo> getProducts() {
        if (products == null) {
            products = new ArrayList<ProductInfo>();
        }
        return products;
    }

    public ArrayList<ProductSpec> getSpecs() {
        if (specs == null) {
            specs = new ArrayList<ProductSpec>();
        }
        return specs;
    }

    /**
     * Does nothing if the list was never created.
     */
    public void clearProducts() {
        if (products != null) {
            products.clear();
        }
    }

    public void clearSpecs() {
        if ( specs != null){
            specs.clear();
        }
    }
}
