/*
 * Stand-in for the Google Play billing library (the billing service is not rebuilt here); see README.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
