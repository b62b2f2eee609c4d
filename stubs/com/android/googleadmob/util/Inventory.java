// Stand-in for the In-app Billing inventory. It owns no purchase, except the SKU a test set
// with IabHelper.setOwnedSku.
package com.android.googleadmob.util;

public class Inventory {
    private final String mOwnedSku;

    Inventory(String ownedSku) {
        mOwnedSku = ownedSku;
    }

    public Purchase getPurchase(String sku) {
        return sku != null && sku.equals(mOwnedSku) ? new Purchase(sku) : null;
    }
}
