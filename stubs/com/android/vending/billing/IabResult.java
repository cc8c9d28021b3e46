/*
 * Stand-in for Google Play's in-app billing result (see IabHelper): its response code.
 */
package com.android.vending.billing;

public class IabResult {

    int mResponse;

    /**
     * Takes no message, unlike the real class.
     */
    public IabResult(int response) {
        mResponse = response;
    }

    public int getResponse() {
        return mResponse;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }
}
