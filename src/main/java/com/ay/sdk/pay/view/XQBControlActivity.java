/*
 * Runs one in-app purchase from start to finish. It resolves the game's item code to a product,
 * creates an order on the payment server, shows a payment web page, and then pays through either a
 * companion app or Google Play billing. Each step's result arrives in a notify method, which
 * either sends the next request or ends with a toast, sets AYSDK.ORDER_STATUS to ORDER_END and
 * finishes. notifyProductId sets GlobalConfig.itemCode and notifyOrderId reads it; notifyOrderId
 * sets GlobalConfig.orderId and notifyAppConfig reads it. So these callbacks depend on running in
 * that order, and purchase data from either payment path goes to billingHelper.submitOrder.
 */
package com.ay.sdk.pay.view;

import api.service.PayApi;
import app.core.FileUtils;
import app.core.InstallChecker;
import app.core.permission.PermissionActivity;
import app.billing.AppConfigLoader;
import app.billing.GooglePlayBilling;
import app.billing.PayOrderManager;
import app.billing.OrderIdCallback;
import app.billing.CoinInfoCallback;
import app.billing.SkuQueryTask;
import app.dialog.ExitClickListener;
import app.dialog.PayDialogClickListener;
import app.dialog.PayResultView;
import app.dialog.ResultHandler;
import app.model.AppConfig;
import app.model.GlobalConfig;
import app.model.OrderIdEntity;
import app.model.QueryProductIdEntity;
import app.model.SessionConfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.FileProvider;

import com.ay.sdk.R;
import com.ay.sdk.api.AYGamePayInfo;
import com.ay.sdk.api.AYSDK;
import com.ay.sdk.event.Event;
import com.ay.sdk.listener.IPayListener;
import com.ay.sdk.listener.ListenerManage;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Both helpers are built with this activity, which implements ResultHandler and PayResultView, so
 * results come back through the notify methods below.
 */
public class XQBControlActivity extends PermissionActivity implements ResultHandler, PayResultView {
    public static final int initialCode = 0;
    /**
     * Starts as the item code from the launch intent and is replaced by the server's item code
     * once notifyProductId succeeds; the replaced value is what the SKU query and the companion
     * app receive.
     */
    public String itemCode;
    /**
     * Game-supplied parameter string, passed unchanged to the order request and to every
     * submitOrder call.
     */
    public String tokenParams;
    /**
     * Holds the configApi that each request rebuilds, and also runs the app-config fetch once the
     * web page asks for Google Play.
     */
    public AppConfigLoader orderPresenter;
    public PayOrderManager billingHelper;
    public AYGamePayInfo gamePayInfo;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the launch intent must carry an AYGamePayInfo under "LPGamePayInfo";
        // without extras or that key, a NullPointerException is thrown here or on the next line.
        this.gamePayInfo = getIntent().getExtras().getParcelable("LPGamePayInfo");
        this.itemCode = this.gamePayInfo.getItemCode();
        this.tokenParams = this.gamePayInfo.getParam();
        this.orderPresenter = new AppConfigLoader(this);
        this.billingHelper = new PayOrderManager(this);
        // The progress indicator stays up through the product and order requests and is first
        // hidden in notifyOrderId.
        showProgress();
        AppConfigLoader loader = this.orderPresenter;
        String code = this.itemCode;
        // Allows 15 seconds to connect and 20 to read or write; with retries off, OkHttp does not
        // silently resend a request after a connection failure.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Request bodies carry account and token data, so they are not logged
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        clientBuilder.addInterceptor(loggingInterceptor);
        // The API is rebuilt and stored on the loader before each request, the same way
        // notifyProductId does it; Retrofit needs the base URL to end in a slash to resolve
        // relative endpoint paths.
        loader.configApi = new Retrofit.Builder().baseUrl("https://api.payment.example/rs5ren5/").client(clientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create()).build().create(PayApi.class);
        // Ask the server which product id belongs to the game's item code
        HashMap<String, String> params = new HashMap<>();
        params.put("itemCode", code);
        params.put("gameCode", "ADBZEN");
        params.put("packageName", getPackageName());
        params.put("os", "android");
        params.put("language", "English");
        // ANDROID_ID identifies the device; the order request later sends the same value under
        // both DeviceID and onid.
        params.put("onid", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));
        // The call is asynchronous, so onCreate returns with no layout set and only the progress
        // indicator showing.
        loader.configApi.getProductId(params).enqueue(new CoinInfoCallback(loader));
    }

    /**
     * Registered only on the companion-app path, after the install handshake succeeds; it receives
     * the purchase that the companion app sends back.
     */
    public BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A failure flag ends the order whatever the broadcast's action is.
            if (intent.getBooleanExtra("isFailure", false)) {
                AYSDK.ORDER_STATUS = AYSDK.ORDER_END;
                XQBControlActivity.this.finish();
                return;
            }
            String action = intent.getAction();
            String packageName = XQBControlActivity.this.getPackageName();
            // Only the action "<own package>.android" is handled, which matches the filter
            // registered in notifyAppConfig; any other action is ignored and the activity stays
            // open.
            if ((packageName + ".android").equals(action)) {
                String purchaseData = null;
                String dataSignature = null;
                try {
                    purchaseData = intent.getStringExtra("purchaseData");
                    dataSignature = intent.getStringExtra("dataSignature");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both the purchase data and its signature are needed for submitOrder; if either
                // is null or empty, the order ends here.
                if (TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(dataSignature)) {
                    AYSDK.ORDER_STATUS = AYSDK.ORDER_END;
                    XQBControlActivity.this.finish();
                    return;
                }
                try {
                    XQBControlActivity.this.showProgress();
                    // Same hand-off as the Google Play path, so both payment routes submit with
                    // the current itemCode and tokenParams.
                    XQBControlActivity.this.billingHelper.submitOrder(XQBControlActivity.this, XQBControlActivity.this.itemCode, XQBControlActivity.this.tokenParams, dataSignature, purchaseData);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    };
    /**
     * Set on GooglePlayBilling in notifyAppConfig. A failure ends the purchase through
     * onPurchaseResult, and a success goes to the same submitOrder call as the companion path.
     */
    public GooglePlayBilling.PayCallback billingCallback = new GooglePlayBilling.PayCallback() {
        @Override
        public void onPayFailed(String reason) {
            onPurchaseResult(false, null, reason);
        }

        @Override
        public void onPurchased(String dataSignature, String purchaseData) {
            showProgress();
            billingHelper.submitOrder(XQBControlActivity.this, itemCode, tokenParams, dataSignature, purchaseData);
        }
    };

    @Override
    public void onDestroy() {
        // Every exit, including a back press or the Custom Tab hand-off, marks the order ended and
        // sets GlobalConfig.enabled back to true.
        AYSDK.ORDER_STATUS = AYSDK.ORDER_END;
        GlobalConfig.enabled = true;
        try {
            // purchaseReceiver is registered only on the companion-app path; on other paths this
            // call throws IllegalArgumentException, which the outer catch absorbs, so the lines
            // after it in this block do not run.
            unregisterReceiver(this.purchaseReceiver);
            InstallChecker.HandshakeReceiver handshakeReceiver = InstallChecker.getInstance().receiver;
            if (handshakeReceiver != null) {
                try {
                    // The inner catch lets a handshake receiver that was never registered be
                    // skipped quietly.
                    unregisterReceiver(handshakeReceiver);
                } catch (Exception e) {
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        super.onDestroy();
    }


    @Override
    public void notifyProductId(boolean result, QueryProductIdEntity productIdEntity, String msg) {
        // productIdEntity is read only when result is true; on failure only msg is used.
        if (result) {
            // Stored globally because notifyOrderId later reads GlobalConfig.itemCode for its
            // event and page URL.
            GlobalConfig.itemCode = productIdEntity.itemCode;
            Bundle bundle = new Bundle();
            bundle.putString("fb_content_id", productIdEntity.itemCode);
            bundle.putString("fb_content_type", "product");
            bundle.putString("fb_description", SessionConfig.passport);
            // Analytics event keyed on the resolved item code and passport, sent before the order
            // request.
            Event.getInstance().facebookEvent(this, "fb_mobile_add_to_cart", bundle);
            this.itemCode = productIdEntity.itemCode;
            AppConfigLoader loader = this.orderPresenter;
            String token = this.tokenParams;
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                    .connectTimeout(15L, TimeUnit.SECONDS)
                    .readTimeout(20L, TimeUnit.SECONDS)
                    .writeTimeout(20L, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false);
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // Request bodies carry account and token data, so they are not logged
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            clientBuilder.addInterceptor(loggingInterceptor);
            loader.configApi = new Retrofit.Builder().baseUrl("https://api.payment.example/rs5ren5/").client(clientBuilder.build())
                    .addConverterFactory(GsonConverterFactory.create()).build().create(PayApi.class);
            // Create the order on the game server for the resolved product
            HashMap<String, String> params = new HashMap<>();
            // money and currency come from the product lookup, not from the game, and
            // payGameLpoint is always "0".
            params.put("payTag", "payGpointAndLpoint");
            params.put("passport", SessionConfig.passport);
            params.put("itemCode", productIdEntity.itemCode);
            params.put("money", productIdEntity.amount);
            params.put("currency", productIdEntity.currency);
            params.put("roleid", SessionConfig.roleId);
            params.put("payGameLpoint", "0");
            params.put("serverCode", SessionConfig.serverCode);
            params.put("siteCode", "ADBZENANDROID");
            params.put("gameCode", "ADBZEN");
            params.put("packageName", getPackageName());
            params.put("packageNameA", getPackageName());
            params.put("os", "android");
            params.put("language", "English");
            // String concatenation turns a null token into the text "null" instead of leaving the
            // value null.
            params.put("tokenParams", token + "");
            params.put("DeviceID", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));
            params.put("onid", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));
            // Asynchronous again; the progress indicator stays up until the order result arrives.
            loader.configApi.initPayToGame(params).enqueue(new OrderIdCallback(loader));
            return;
        }
        // Failure at the product step ends the purchase with the server's message.
        showToast(this, msg);
        AYSDK.ORDER_STATUS = AYSDK.ORDER_END;
        finish();
    }

    @Override
    public void notifyOrderId(boolean isSuccess, final OrderIdEntity orderIdEntity, String msg) {
        // Hidden first, so both the success and failure branches leave no progress indicator
        // behind.
        hideProgress();
        if (isSuccess) {
            // Stored globally because notifyAppConfig passes it to the SKU query and to the
            // companion app.
            GlobalConfig.orderId = orderIdEntity.orderId;
            Bundle bundle = new Bundle();
            bundle.putString("fb_content_id", GlobalConfig.itemCode);
            bundle.putString("fb_content_type", "product");
            bundle.putString("fb_description", SessionConfig.passport);
            Event.getInstance().facebookEvent(this, "fb_mobile_add_payment_info", bundle);
            // The activity shows a layout only from this point on; earlier steps ran with no
            // layout set.
            setContentView(R.layout.pay_web_view);
            this.webView = findViewById(R.id.webview);
            WebSettings webSettings = this.webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setSupportZoom(false);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setGeolocationEnabled(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            this.webView.setInitialScale(100);
            this.webView.setFocusableInTouchMode(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setLoadsImagesAutomatically(true);
            // The page reaches the bridge as window.Callback, so it calls Callback.payCallback
            // with a JSON string.
            this.webView.addJavascriptInterface(new PayCallbackBridge(), "Callback");
            // Apart from itemCode, which comes from GlobalConfig, these values come from the
            // original gamePayInfo and not from the server's replies.
            HashMap<String, String> params = new HashMap<>();
            params.put("passport", SessionConfig.passport);
            params.put("itemCode", GlobalConfig.itemCode);
            params.put("siteCode", "ADBZENANDROID");
            params.put("gameCode", "ADBZEN");
            params.put("desc", gamePayInfo.getDes() + "");
            params.put("packageName", getPackageName());
            params.put("language", "English");
            params.put("serverCode", gamePayInfo.getServerCode());
            params.put("roleid", gamePayInfo.getRoleId() + "");
            params.put("tokenParams", gamePayInfo.getParam() + "");
            String on_id = Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            params.put("DeviceID", on_id);
            params.put("os", "android");
            params.put("time", FileUtils.currentHalfHourKey());
            StringBuffer url = null;
            try {
                url = new StringBuffer("https://cdn.payment.example/gc_file/payforandroid/redicter.html");
                url.append("?");
                int i = 0;
                // Joins the entries as key=value pairs separated by "&", in HashMap iteration
                // order, which is unspecified; for example os=android and language=English give
                // "?os=android&language=English" or the reverse.
                if (params.size() > 0) {
                    for (String key : params.keySet()) {
                        if (i != 0) {
                            url.append("&");
                        }
                        url.append(key).append("=").append(params.get(key));
                        i++;
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            this.webView.loadUrl(url.toString());
            Log.e("XP", "loadWebView");
            return;
        }
        showToast(this, msg);
        AYSDK.ORDER_STATUS = AYSDK.ORDER_END;
        finish();
    }

    @Override
    public void notifyFile(boolean isSuccess, File file, String msg) {
        // On success, opens the system installer for the downloaded package; either way, the order
        // then ends.
        hideProgress();
        if (isSuccess) {
            Uri uri;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(intent);
        } else {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
        AYSDK.ORDER_STATUS = AYSDK.ORDER_END;
        finish();
    }

    @Override
    public void notifyAppConfig(boolean result, final AppConfig appConfig, String msg) {
        hideProgress();
        // A payApp code of exactly "1" chooses the companion app; any other value falls through to
        // Google Play billing below.
        if ("1".equals(appConfig.payApp.code)) {
            Log.e("XP", "isQBOpen: checkPackage");
            Log.d("packfff", "xqbResponseEntity.getBmap().getPackageName():" + appConfig.payApp.packageName);
            showProgress();
            // The progress indicator stays up while the handshake checks whether the companion app
            // is installed; onResult decides the next step.
            InstallChecker.getInstance().init(this, appConfig.payApp.packageName).startHandshake(new InstallChecker.InstallCallback() {
                @Override
                public void onResult(boolean isInstall) {
                    XQBControlActivity.this.hideProgress();
                    Log.d("packfff", "run isInstall2:" + isInstall);
                    if (isInstall) {
                        // Listen for the purchase result sent back by the companion app
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(XQBControlActivity.this.getPackageName() + ".android");
                        XQBControlActivity.this.registerReceiver(XQBControlActivity.this.purchaseReceiver, intentFilter);
                        // The action is "<companion package>.action", and the extras carry this
                        // app's package name, which is the prefix of the action purchaseReceiver
                        // listens for.
                        Intent intent = new Intent(appConfig.payApp.packageName + ".action");
                        intent.putExtra("packageName", XQBControlActivity.this.getPackageName());
                        intent.putExtra("itemCode", XQBControlActivity.this.itemCode);
                        intent.putExtra("orderid", GlobalConfig.orderId);
                        XQBControlActivity.this.startActivity(intent);
                        return;
                    }
                    // If the companion app is not installed, the dialog shows
                    // payApp.dialogContent; cancel and confirm are handled by the two listener
                    // classes.
                    new AlertDialog.Builder(XQBControlActivity.this).setMessage(appConfig.payApp.dialogContent).setNegativeButton("cancel", new ExitClickListener(XQBControlActivity.this)).setPositiveButton("confirm", new PayDialogClickListener(XQBControlActivity.this, appConfig.payApp)).show();
                }
            });
            return;
        }
        String orderId = GlobalConfig.orderId;
        Log.e("XP", "isQBOpen: startBilling");
        GooglePlayBilling instance = GooglePlayBilling.getInstance(this);
        // The callback is set before the connection starts, so this activity's billingCallback is
        // in place for anything the SKU query reports.
        instance.payCallback = this.billingCallback;
        instance.ensureConnected(new SkuQueryTask(instance, this.itemCode, orderId));
    }

    /**
     * Final step of a purchase: on success the game's pay listener is told, if one is registered;
     * every outcome then ends the order and finishes.
     */
    public void onPurchaseResult(boolean result, String orderId, String msg) {
        hideProgress();
        if (result) {
            IPayListener payListener = ListenerManage.getInstance().getIPayListener();
            if (payListener != null) {
                // With no listener registered, a success only shows the toast.
                payListener.onSuccess();
            }
            showToast(this, "Purchase complete");
        } else {
            showToast(this, msg);
        }
        AYSDK.ORDER_STATUS = AYSDK.ORDER_END;
        finish();
    }

    /**
     * Methods here are called from the payment page's JavaScript, not from Java code.
     */
    public class PayCallbackBridge {
        @JavascriptInterface
        public void payCallback(final String data) {
            // JavaScript interface methods run on a WebView background thread, so the work is
            // posted to the main thread before it touches the WebView or starts activities.
            XQBControlActivity.this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("XQBControlActivity", "run: " + data);
                    String isGooglePay = FileUtils.readJsonField(data, "isGooglePay");
                    String dsf = FileUtils.readJsonField(data, "dsfzfInfo");
                    // isdsz, isBrowser and url are read from inside the dsfzfInfo value, not from
                    // the top level of data.
                    String isdsz = FileUtils.readJsonField(dsf, "isdsz");
                    String isBrowser = FileUtils.readJsonField(dsf, "isBrowser");
                    String url = FileUtils.readJsonField(dsf, "url");
                    // Only the exact string "true" counts; a missing field or any other text
                    // counts as false.
                    boolean dsz = "true".equals(isdsz);
                    boolean browser = "true".equals(isBrowser);
                    // Google Play wins over every other field: the page is hidden and the
                    // app-config fetch starts, which then chooses between the companion app and
                    // billing.
                    if ("true".equals(isGooglePay)) {
                        XQBControlActivity.this.webView.setVisibility(View.GONE);
                        XQBControlActivity.this.orderPresenter.fetchAppConfig(XQBControlActivity.this);
                        return;
                    }
                    XQBControlActivity.this.webView.setVisibility(View.VISIBLE);
                    // An empty or missing url leaves the current page shown and does nothing else.
                    if (!TextUtils.isEmpty(url)) {
                        // In browser mode the URL opens in a Custom Tab and the activity finishes,
                        // so onDestroy ends the order; otherwise the URL loads in the same
                        // WebView.
                        if (browser) {
                            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                            customTabsIntent.launchUrl(XQBControlActivity.this, Uri.parse(url));
                            XQBControlActivity.this.finish();
                            return;
                        }
                        XQBControlActivity.this.webView.loadUrl(url);
                    }
                }
            });
        }
    }
}
