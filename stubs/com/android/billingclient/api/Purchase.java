/*
 * Stand-in for the Google Play billing library (the billing service is not rebuilt here); see README.
 */
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase of one sku for an account; its signature is a hash of its json. */
public class Purchase {
    final String originalJson;
    final String purchaseToken;

    Purchase(String sku, String accountId, String purchaseToken) {
        this.purchaseToken = purchaseToken;
        JSONObject json = new JSONObject();
        try {
            json.put("productId", sku).put("purchaseToken", purchaseToken).put("purchaseState", 0);
            json.putOpt("obfuscatedAccountId", accountId);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        originalJson = json.toString();
    }

    public int getPurchaseState() {
        // Always PURCHASED here; the library also reports PENDING.
        return PurchaseState.PURCHASED;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        // A hex hashCode of the json, not a signature made with the store's key.
        return Integer.toHexString(originalJson.hashCode());
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class PurchaseState {
        public static final int PURCHASED = 1;
    }

    public static class PurchasesResult {
        final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
