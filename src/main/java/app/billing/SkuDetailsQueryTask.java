/*
 * Looks up the store details of one in-app product. For each returned detail it queues a
 * LaunchPurchaseTask through ensureConnected, passing orderId as the account id. An error code or
 * an empty result is reported through reportPayFailed instead, and then no purchase screen opens.
 */
package app.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsQueryTask implements Runnable {

    public final GooglePlayBilling billing;

    public final String sku;

    public final String orderId;

    public SkuDetailsQueryTask(GooglePlayBilling billing, String sku, String orderId) {
        this.billing = billing;
        this.sku = sku;
        this.orderId = orderId;
    }

    @Override
    public void run() {
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);//商品  productid
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        // Expects billingClient to be connected already, which holds when this task is run from
        // ensureConnected.
        billing.billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // The list normally has one entry for the single sku; each returned
                            // entry would launch its own flow.
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    billing.ensureConnected(new LaunchPurchaseTask(billing, orderId, skuDetails));
                                }
                            } else {
                                // An OK reply with no details means the sku is not known to the
                                // store for this app, and the user gets this fixed message.
                                GooglePlayBilling.reportPayFailed(billing, "Recharge failed, please contact customer service!");
                            }
                        } else {
                            // The code and debug message are joined with no separator, so code 3
                            // with message "x" gives "responseCode : 3x".
                            GooglePlayBilling.reportPayFailed(billing, "responseCode : " + billingResult.getResponseCode() + billingResult.getDebugMessage());
                        }
                    }
                });
    }
}
