/*
 * Wraps the Play Billing client for one activity. It connects the client on demand, starts
 * purchase flows through the task classes, hands finished purchases to the caller's PayCallback,
 * posts their receipts to the payment server and consumes them so the item can be bought again.
 * Every billing call goes through ensureConnected, which either runs the given task at once or
 * builds a new client and runs the task from BillingSetupListener once setup succeeds. The shared
 * state is the static singleton, the PayCallback and the current BillingClient.
 * purchasesUpdatedListener is attached to every client built, and failures at any step end in
 * reportPayFailed.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ay.sdk.app.SPApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import api.service.PayApi;
import app.model.SessionConfig;

public class GooglePlayBilling {

    public static final String TAG = "GooglePlayBilling";
    /**
     * Holds the single object created by getInstance. It is volatile so that the double-checked
     * locking there lets other threads see a fully built object.
     */
    public static volatile GooglePlayBilling instance;
    /**
     * Set by the caller before purchasing. While it is null, purchase results and failure messages
     * are dropped.
     */
    public PayCallback payCallback;
    public Context context;
    /**
     * Null until the first ensureConnected call, and replaced by a new client whenever the current
     * one is not ready.
     */
    public BillingClient billingClient;


    public GooglePlayBilling(Activity activity) {
        this.context = activity;
    }



    /**
     * Only the activity from the first call is kept; the arguments of later calls are ignored once
     * the instance exists.
     */
    public static GooglePlayBilling getInstance(Activity context) {
        if (instance == null) {
            synchronized (GooglePlayBilling.class) {
                if (instance == null) {
                    instance = new GooglePlayBilling(context);
                }
            }
        }
        return instance;
    }


    public void queryPurchases() {
        // This only logs. The query still goes ahead, because ensureConnected builds a new client
        // when the current one is not ready.
        if (billingClient != null && !billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
        }
        Log.e(TAG, ":queryPurchases");
        ensureConnected(new Runnable() {
            @Override
            public void run() {
                // Reads the client's in-app purchase records synchronously. records stays null
                // when there is no result or no list, and reportPurchases then returns at once.
                Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                List<Purchase> records = null;
                if (result != null && result.getPurchasesList() != null) {
                    records = result.getPurchasesList();
                }
                reportPurchases(GooglePlayBilling.this, records);
            }
        });
    }


    /**
     * When the client is ready, onSuccess runs on the caller's thread. Otherwise it waits for the
     * setup callback and never runs if setup fails.
     */
    public final void ensureConnected(final Runnable onSuccess) {
        if (billingClient == null || !billingClient.isReady()) {
            billingClient = BillingClient.newBuilder(context).
                    setListener(purchasesUpdatedListener).
                    enablePendingPurchases().
                    build();
            billingClient.startConnection(new BillingSetupListener(this, onSuccess));
        } else {
            onSuccess.run();
        }
    }


    // Sends every purchased item's receipt to the server, then consumes the purchases.
    public static void reportPurchases(GooglePlayBilling billing, List<Purchase> purchases) {
        // A null or empty list does nothing.
        if (purchases == null || purchases.size() <= 0) {
            return;
        }
        for (Purchase purchase : purchases) {
            // Pending purchases and any other state than PURCHASED are skipped, so they are
            // neither sent nor consumed here.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {//已购买
                String purchaseData = purchase.getOriginalJson();
                String dataSignature = purchase.getSignature();
                Map<String, String> params = new HashMap<>();
                params.put("purchaseData", purchaseData);
                params.put("dataSignature", dataSignature);
                // siteCode and gameCode are fixed. passport, serverCode and roleid come from
                // SessionConfig and are empty strings until they are set.
                params.put("siteCode", "ADBZENANDROID");
                params.put("passport", SessionConfig.passport);
                params.put("gameCode", "ADBZEN");
                params.put("serverCode", SessionConfig.serverCode);
                params.put("roleid", SessionConfig.roleId);
                params.put("packageName", SPApp.getApplicationInstance().getApplicationContext().getPackageName());
                params.put("os", "android");
                params.put("language", "English");
                // A new HTTP client and Retrofit instance are built for each purchased item. They
                // use 15 s to connect, 20 s to read or write, no automatic retry on connection
                // failure, and BASIC logging of request and response lines.
                OkHttpClient httpClientBuilder = new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .writeTimeout(20, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(false)
                        .addInterceptor(new HttpLoggingInterceptor()
                                .setLevel(HttpLoggingInterceptor.Level.BASIC))
                        .build();
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://pay.example/rs5ren5/")
                        .client(httpClientBuilder)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                PayApi service = retrofit.create(PayApi.class);

                Call<ResponseBody> call = service.setReceipt(params);
                // PayResponseCallback handles the server reply later on OkHttp's thread, and this
                // loop does not wait for it.
                Callback<ResponseBody> callback = new PayResponseCallback(billing);
                call.enqueue(callback);
                // Consumption of the whole list starts right after the request is queued, without
                // waiting for the server's reply.
                billing.consumePurchases(purchases);
            }

        }
    }

    /**
     * Starts an asynchronous consume by purchase token for each PURCHASED entry, each through
     * ensureConnected. The consume result is ignored.
     */
    public void consumePurchases(List<Purchase> purchases) {
        for (final Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {//已购买
                ensureConnected(new Runnable() {
                    @Override
                    public void run() {
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String outToken) {

                            }
                        });
                    }
                });
            }
        }

    }


    /**
     * Attached to every client that ensureConnected builds, and receives the outcome of
     * launchBillingFlow.
     */
    public PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

            Log.d("GooglePlayBilPresenter", "mPurchasesUpdatedListener");
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // On OK the purchases are consumed first. Then each purchase's signature and
                // original JSON are passed to onPurchased, in list order.
                consumePurchases(purchases);
                for (Purchase purchase : purchases) {
                    String dataSignature = purchase.getSignature();
                    String purchaseData = purchase.getOriginalJson();

                    if (payCallback != null) {
                        payCallback.onPurchased(dataSignature, purchaseData);
                    }
                }

            } else {
                // Known codes get a short fixed message, and ERROR keeps the library's debug
                // message. Any code not listed becomes "responseCode : " followed by the code,
                // three spaces and the debug message.
                String errMsg = billingResult.getDebugMessage();
                switch (billingResult.getResponseCode()) {
                    case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                        errMsg = "feature not supported";
                        break;
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        errMsg = "user canceled";
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                        errMsg = "service unavailable";
                        break;
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        errMsg = "billing unavailable";
                        break;
                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                        errMsg = "item unavailable";
                        break;
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                        errMsg = "developer unavailable";
                        break;
                    case BillingClient.BillingResponseCode.ERROR:
                        break;
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        errMsg = "item already owned";
                        break;
                    case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                        errMsg = "item not owned";
                        break;
                    default:
                        errMsg = "responseCode : " + billingResult.getResponseCode() + "   " + billingResult.getDebugMessage();
                }
                // The mapped message reaches onPayFailed before the raw code is logged.
                reportPayFailed(GooglePlayBilling.this, errMsg);
                Log.e(TAG, billingResult.getResponseCode() + "'");
            }
        }
    };

    /**
     * Static, so that listeners and tasks can report through any manager. It does nothing when no
     * PayCallback is set.
     */
    public static void reportPayFailed(GooglePlayBilling billing, String errMsg) {
        if (billing.payCallback != null) {
            billing.payCallback.onPayFailed(errMsg);
        }
    }


    /**
     * onPayFailed receives one of the messages built in this class. onPurchased receives the
     * signature first and the original purchase JSON second.
     */
    public interface PayCallback {
        void onPayFailed(String reason);

        void onPurchased(String dataSignature, String purchaseData);
    }

}
