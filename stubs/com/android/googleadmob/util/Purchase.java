// Stand-in for an In-app Billing purchase: it answers only its SKU.
package com.android.googleadmob.util;

public class Purchase {
    private final String mSku;

    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
