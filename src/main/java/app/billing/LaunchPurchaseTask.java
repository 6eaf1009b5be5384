/*
 * Opens the Play purchase screen for one product once the billing client is connected. It is run
 * through ensureConnected, and the outcome arrives in GooglePlayBilling's
 * purchasesUpdatedListener.
 */
package app.billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;

public class LaunchPurchaseTask implements Runnable {

    public final GooglePlayBilling billing;

    public final String accountId;

    public final SkuDetails skuDetails;

    public LaunchPurchaseTask(GooglePlayBilling billing, String accountId, SkuDetails skuDetails) {
        this.billing = billing;
        this.accountId = accountId;
        this.skuDetails = skuDetails;
    }

    @Override
    public void run() {
        BillingFlowParams flowParams;
        if (!TextUtils.isEmpty(accountId)) {
            flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId(accountId).build();
            // The cast holds because GooglePlayBilling is only constructed from an Activity.
            billing.billingClient.launchBillingFlow((Activity) billing.context, flowParams);
        } else {
            flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            billing.billingClient.launchBillingFlow((Activity) billing.context, flowParams);
        }
    }
}
