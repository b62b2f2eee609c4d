// Stand-in for Google Play In-app Billing (the IabHelper utility). Play is not reachable here,
// so it answers UNPAID: setup succeeds, the inventory owns nothing and a purchase fails.
// Only a test may own a SKU, through setOwnedSku. Listeners are called synchronously.
package com.android.googleadmob.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
    private static String sOwnedSku;

    /** Test-only: makes the inventory own this SKU and its purchase succeed; null clears it. */
    public static void setOwnedSku(String sku) {
        sOwnedSku = sku;
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."),
                new Inventory(sOwnedSku));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (sku != null && sku.equals(sOwnedSku)) {
            listener.onIabPurchaseFinished(new IabResult(true, "Success"), new Purchase(sku));
        } else {
            listener.onIabPurchaseFinished(new IabResult(false, "Billing unavailable"), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void flagEndAsync() {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }
}
