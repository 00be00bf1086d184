// Stand-in for the in-app billing helper's Purchase: an owned SKU.
package com.tordalix.sincroguia.purchase;

public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
