/*
 * Entry task for a purchase. It first reports and consumes purchases the user already holds, then
 * queues the details lookup that leads to the purchase screen. Both steps go through
 * ensureConnected.
 */
package app.billing;

import android.util.Log;

public class SkuQueryTask implements Runnable {

    public final GooglePlayBilling billing;

    public final String sku;

    public final String orderId;

    public SkuQueryTask(GooglePlayBilling billing, String sku, String orderId) {
        this.billing = billing;
        this.sku = sku;
        this.orderId = orderId;
    }

    @Override
    public void run() {
        // 查询已购买的商品
        billing.queryPurchases();

        //querySkuDetailsAsync (查询商品详细信息)  -》 BillingFlowParams (起动支付流程)
        Log.e(GooglePlayBilling.TAG, "querySkuDetailsAsync: ");
        billing.ensureConnected(new SkuDetailsQueryTask(billing, sku, orderId));
    }
}
