/*
 * Stand-in for the Google Play billing library (the billing service is not rebuilt here); see README.
 */
package com.android.billingclient.api;

/** The store knows no prices here: only the sku that was asked for. */
public class SkuDetails {
    final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Always empty here, unlike the library's formatted price.
     */
    public String getPrice() {
        return "";
    }
}
