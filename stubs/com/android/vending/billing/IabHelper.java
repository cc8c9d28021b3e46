/*
 * Stand-in for Google Play's in-app billing helper, which can't be had here. It has only the
 * members that the app calls. There is no store behind it: a purchase answers unpaid, unless a
 * test's own call sets purchaseResponse to 0 (paid); a test may also make the setup fail.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    /** The answer to every purchase flow; only a test sets it. */
    public static int purchaseResponse = BILLING_RESPONSE_RESULT_ERROR;
    /** Whether startSetup fails; only a test sets it. */
    public static boolean setupFails = false;

    boolean setupDone = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Ignores both arguments; the real helper keeps the context and uses the key to check purchase
     * signatures.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        setupDone = !setupFails;
        listener.onIabSetupFinished(setupDone
                ? new IabResult(BILLING_RESPONSE_RESULT_OK)
                : new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up.");
        }
        IabResult result = new IabResult(purchaseResponse);
        listener.onIabPurchaseFinished(result, result.isSuccess() ? new Purchase() : null);
    }

    /** The purchase flow answers at once and starts no activity, so no result is ever pending here. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        setupDone = false;
    }
}
