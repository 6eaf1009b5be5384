/*
 * Receives the result of the connection attempt that GooglePlayBilling.ensureConnected starts. It
 * either runs the task waiting on that connection or reports the failure through the manager's
 * PayCallback. Each listener object carries one pending task. Nothing queues that task again
 * later, so a failed setup drops it.
 */
package app.billing;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

public class BillingSetupListener implements BillingClientStateListener {

    public final GooglePlayBilling manager;

    public final Runnable onSetupSuccess;

    public BillingSetupListener(GooglePlayBilling manager, Runnable onSetupSuccess) {
        this.manager = manager;
        this.onSetupSuccess = onSetupSuccess;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.e(GooglePlayBilling.TAG, ":onBillingSetupFinished " + responseCode + " " + debugMessage);
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            Log.e(GooglePlayBilling.TAG, ":onBillingSetupFinished OK " + responseCode + " " + debugMessage);
            // onSetupSuccess may be null, and then a successful setup only logs.
            if (onSetupSuccess != null) {
                onSetupSuccess.run();
            }
        } else {
            // Any code other than OK, such as BILLING_UNAVAILABLE, is passed on as the library's
            // debug message, and the pending task never runs.
            GooglePlayBilling.reportPayFailed(manager, billingResult.getDebugMessage());
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // A disconnect only logs. The next ensureConnected call sees isReady() return false and
        // builds a new client.
        Log.e(GooglePlayBilling.TAG, "BillingClient: onBillingServiceDisconnected...");
    }
}
