// Stand-in for the in-app billing helper over Google Play billing: it answers unpaid; only a test's grantForTest puts a purchase in the inventory
// and lets a purchase flow of that SKU succeed.
package com.tordalix.sincroguia.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /** Play's response codes: success, and billing unavailable, the answer to a purchase no test granted. */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final String TEST_PURCHASES = "billing_test_purchases";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public IabHelper(Context ctx, String base64PublicKey) {
        this.context = ctx.getApplicationContext();
    }

    /**
     * For tests only: from now on the inventory holds a purchase of sku, and a purchase flow of sku
     * succeeds. It is kept in the app's preferences, so it lasts as long as they do.
     */
    public static void grantForTest(Context context, String sku) {
        testPurchases(context).edit().putBoolean(sku, true).commit();
    }

    private static SharedPreferences testPurchases(Context context) {
        return context.getApplicationContext().getSharedPreferences(TEST_PURCHASES, Context.MODE_PRIVATE);
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        Inventory inventory = new Inventory();
        for (String sku : testPurchases(context).getAll().keySet()) {
            inventory.addPurchase(new Purchase(sku));
        }
        return inventory;
    }

    public void launchPurchaseFlow(Activity act, final String sku, String itemType, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        final boolean granted = testPurchases(context).contains(sku);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (granted) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success."), new Purchase(sku));
                } else {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing unavailable."), null);
                }
            }
        });
    }

    /**
     * No purchase screen is ever started, so no result is billing's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        handler.removeCallbacksAndMessages(null);
    }
}
