/*
 * Hosts the web login page in a WebView and bridges it to native code through a JsBridge exposed
 * to JavaScript as "Callback". The page can start a Facebook login, which a server switch routes
 * either to HLFacebookLinkActivity or to the Facebook SDK. The page then posts the login result to
 * loginCallback, which parks it in pendingLoginInfo while the app config is fetched. If the config
 * names a companion app, its installation is checked, with an install flow offered, before
 * finishLogin reports the game credentials to the ISDKLoginListener and closes the activity.
 */
package com.ay.sdk.login.view;

import api.service.PayApi;
import app.dialog.ResultHandler;
import app.billing.AppConfigLoader;
import app.billing.GooglePlayBilling;
import app.billing.PayOrderManager;
import app.core.FileUtils;
import app.core.InstallChecker;
import app.core.permission.PermissionActivity;
import app.net.callback.FbLoginHelper;
import app.net.callback.FbWayCallback;
import app.net.callback.ServiceHolder;
import app.login.web.FbLoginCallback;
import app.login.web.FbTokenListener;
import app.login.web.LoginChromeClient;
import app.login.web.LoginDialogClickListener;
import app.login.web.LoginViewCallback;
import app.login.web.LoginWebRunnable;
import app.login.web.LoginWebViewClient;
import app.model.AppConfig;
import app.model.LoginCallBackEntity;
import app.model.OrderIdEntity;
import app.model.QueryProductIdEntity;
import app.model.SessionConfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.ay.sdk.R;
import com.ay.sdk.event.Event;
import com.ay.sdk.event.StringKey;
import com.ay.sdk.listener.GetFbWayListenner;
import com.ay.sdk.listener.HLFacebookLoginListenerManager;
import com.ay.sdk.listener.ISDKLoginListener;
import com.ay.sdk.listener.ListenerManage;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginWebViewActivity extends PermissionActivity implements LoginViewCallback, ResultHandler {

    public WebView webView;
    public static final int DEFAULT_VALUE = 0;
    public FbLoginHelper fbLoginHelper;
    /**
     * Read from the launching intent's extras; when true the login url gets isBind=y.
     */
    public boolean isBind;
    /**
     * Set by loginCallback and consumed by finishLogin after the config and install checks; it is
     * null until the page reports a login.
     */
    public LoginCallBackEntity pendingLoginInfo;
    /**
     * Set in notifyAppConfig; the install-result path in onActivityResult reads its loginApp, so
     * that path relies on a config having arrived first.
     */
    public AppConfig appConfig;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        // Missing extras leave isBind false.
        Bundle bundleData = getIntent().getExtras();
        if (bundleData != null) {
            isBind = bundleData.getBoolean("isBind");
        }
        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        settings.setAllowFileAccess(true);//设置是否允许webview使用File协议
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDatabaseEnabled(true);//开启数据库API
        settings.setDomStorageEnabled(true); // 打开 DOM 缓存
        settings.setGeolocationEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON);  //设置支持插件
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级
        webView.setInitialScale(100);
        webView.setFocusableInTouchMode(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadsImagesAutomatically(true);
        // The page reaches the JsBridge methods through the global name Callback; only methods
        // marked @JavascriptInterface are callable from it.
        webView.addJavascriptInterface(new JsBridge(), "Callback");
        LoginChromeClient chromeClient = new LoginChromeClient(this);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new LoginWebViewClient(this));
        fbLoginHelper = new FbLoginHelper(LoginWebViewActivity.this);
        // Build the web login url from the game and device parameters
        Context applicationContext = getApplicationContext();
        // HashMap iteration order is unspecified, so the order of query parameters in the url can
        // vary between runs.
        HashMap<String, String> params = new HashMap<>();
        params.put("gameCode", "ADBZEN");
        params.put("siteCode", "ADBZENANDROID");
        params.put("isIPGame", "y");
        params.put("packageName", applicationContext.getPackageName());
        params.put("language", "English");
        params.put("os", "android");
        params.put("onid", Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("time", FileUtils.currentHalfHourKey());
        if (isBind) {
            params.put("isBind", "y");
        }
        // paramCount puts an ampersand before every pair except the first, giving for example
        // ?os=android&language=English.
        int paramCount = 0;
        StringBuffer urlBuffer = null;
        try {
            urlBuffer = new StringBuffer("https://cdn.sdk.example/gc_file/androidwebLogin/index.html");
            urlBuffer.append("?");
            if (params.size() > 0) {
                for (String key : params.keySet()) {
                    if (paramCount != 0) {
                        urlBuffer.append("&");
                    }
                    urlBuffer.append(key);
                    urlBuffer.append("=");
                    urlBuffer.append(params.get(key));
                    paramCount++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String loginUrl = urlBuffer.toString();
        webView.loadUrl(loginUrl);
        Log.e("LoginWebViewActivity", "generateLoginUrl: " + loginUrl);
        showProgress();
        // LoginWebRunnable runs on mainHandler one second after loading starts, while the progress
        // indicator is showing.
        mainHandler.postDelayed(new LoginWebRunnable(this), 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook SDK login results arrive here and must be forwarded to the CallbackManager
        // created in startFbLogin; that manager is null until a native Facebook login has been
        // started.
        if (fbLoginHelper != null && fbLoginHelper.callbackManager != null) {
            fbLoginHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // Request 115 is the package installer launched by notifyFile. On return the companion app
        // is checked again: the login completes only if the app is now installed, otherwise the
        // install dialog is shown again.
        if (requestCode == 115) {
            showProgress();
            InstallChecker.getInstance().init(this, appConfig.loginApp.packageName).startHandshake(new InstallChecker.InstallCallback() {
                @Override
                public void onResult(boolean isInstall) {
                    if (!isInstall) {
                        hideProgress();
                        Log.d("packfff", "isInstall2:" + isInstall);
                        showMessageDialog(LoginWebViewActivity.this, appConfig.loginApp);
                    } else {
                        hideProgress();
                        finishLogin(pendingLoginInfo);
                    }
                }
            });
        }
    }

    @SuppressLint("JavascriptInterface")
    public class JsBridge {
        public final LoginWebViewActivity activity = LoginWebViewActivity.this;

        // Starts the native Facebook SDK login, dropping any still valid session first
        public static void startFbLogin(JsBridge bridge) {
            AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
            if (currentAccessToken != null && !currentAccessToken.isExpired()) {
                LoginManager.getInstance().logOut();
            }
            LoginWebViewActivity activity = bridge.getOuterActivity();
            FbLoginHelper helper = activity.fbLoginHelper;
            FbLoginCallback fbLoginCallback = new FbLoginCallback(bridge);
            // Each attempt creates a fresh CallbackManager that replaces the helper's previous
            // one, and onActivityResult forwards to whichever is current.
            helper.callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(helper.callbackManager, fbLoginCallback);
            LoginManager.getInstance()
                    .logInWithReadPermissions(activity, Arrays.asList(new String[]{"public_profile", "email"}));
        }

        @JavascriptInterface
        public void addLoginEvent() {
            // These page hooks only write to the log and send no analytics event.
            Log.d("LoginWebViewActivity", "addLoginEvent");
        }

        @JavascriptInterface
        public void addregisterEvent() {
            Log.d("LoginWebViewActivity", "addregisterEvent");
        }

        @JavascriptInterface
        public void addGuestEvent() {
            Log.d("LoginWebViewActivity", "addGuestEvent");
        }

        @JavascriptInterface
        public void addFbEvent() {
            Log.d("LoginWebViewActivity", "addFbEvent");
        }

        @JavascriptInterface
        public void addPlatformEvent() {
            Log.d("LoginWebViewActivity", "addPlatformEvent");
        }

        @JavascriptInterface
        public void fbLoginForAndroid() {
            Log.d("LoginWebViewActivity", "fbLoginForAndroid");
            // Both callbacks below hide this progress indicator before either login route starts.
            showProgress();
            ServiceHolder clientHolder = new ServiceHolder();
            Context context = LoginWebViewActivity.this;
            GetFbWayListenner fbWayListenner = new GetFbWayListenner() {
                @Override
                public void onSuccess(String jsonData) {
                    hideProgress();
                    String anMetaRediret = FileUtils.readJsonField(jsonData, "anMetaRediret");
                    // anMetaRediret "1" selects the Custom Tab link flow; any other value, or a
                    // failed request, falls back to the native SDK login.
                    if ("1".equals(anMetaRediret)) {
                        startActivity(new Intent(LoginWebViewActivity.this, HLFacebookLinkActivity.class));
                        // startActivity returns before the link activity runs, so this listener is
                        // registered before any token can arrive through its onNewIntent.
                        HLFacebookLoginListenerManager.setHLFacebookLoginListener(new FbTokenListener(JsBridge.this));
                    } else {
                        startFbLogin(JsBridge.this);
                    }
                }

                @Override
                public void onFail(String code) {
                    hideProgress();
                    Log.d("LoginWebViewActivity", "fbLoginForAndroid,onFail:" + code);
                    startFbLogin(JsBridge.this);
                }
            };
            HashMap<String, String> params = new HashMap<>();
            params.put("gameCode", "ADBZEN");
            params.put("siteCode", "ADBZENANDROID");
            params.put("os", "android");
            params.put("packageName", context.getPackageName());
            params.put("language", "English");
            int versionCode;
            try {
                // If package info cannot be found, the version falls back to 0 instead of aborting
                // the request.
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionCode = 0;
            }
            params.put("version", String.valueOf(versionCode));
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            TimeUnit unit = TimeUnit.SECONDS;
            // Connect timeout 15 s, read and write timeouts 20 s, no automatic retry; the BODY
            // interceptor logs full request and response bodies.
            OkHttpClient.Builder clientBuilder = builder.connectTimeout(15L, unit).readTimeout(20L, unit)
                    .writeTimeout(20L, unit).retryOnConnectionFailure(false);
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            clientBuilder.addInterceptor(interceptor);
            // Each call builds a new Retrofit client and stores it in ServiceHolder, which
            // FbWayCallback receives together with the listener.
            clientHolder.service = new Retrofit.Builder().baseUrl("https://api.sdk.example/m4b67jc/").client(clientBuilder.build())
                    .addConverterFactory(GsonConverterFactory.create()).build().create(PayApi.class);
            clientHolder.service.switchSdk(params).enqueue(new FbWayCallback(clientHolder, fbWayListenner));
        }

        @JavascriptInterface
        public void event(String defaultKey) {

        }

        @JavascriptInterface
        public void loginSuccess(String callbackJson) {

        }

        @JavascriptInterface
        public void OutShowUrl(String url) {
            // The url opens in an outside app: the category requires a browsable handler, the
            // cleared component and selector leave the choice to the system, and NEW_TASK starts
            // it in its own task.
            Intent outShowIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            outShowIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            outShowIntent.setComponent(null);
            outShowIntent.setSelector(null);
            outShowIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            LoginWebViewActivity.this.startActivity(outShowIntent);
        }

        @JavascriptInterface
        public void close() {
            LoginWebViewActivity.this.finish();
        }

        @JavascriptInterface
        public void loginCallback(boolean needCallGetLogin, String callbackJson) {
            Log.d("LoginWebViewActivity", "callbackJson received");
            // callbackJson holds two objects, toCacheInfo and toGameInfo, each with sitecode,
            // passport, t and ck, for example
            // {"toCacheInfo":{"passport":"p1",...},"toGameInfo":{...}}; these are copied field by
            // field into cacheInfo and gameInfo.
            String toCacheInfo = FileUtils.readJsonField(callbackJson, "toCacheInfo");
            String toGameInfo = FileUtils.readJsonField(callbackJson, "toGameInfo");
            LoginCallBackEntity sdkLoginResult = new LoginCallBackEntity();
            LoginCallBackEntity.ToCacheInfoBean toCacheInfoBean = new LoginCallBackEntity.ToCacheInfoBean();
            LoginCallBackEntity.GameInfo gameInfo = new LoginCallBackEntity.GameInfo();
            sdkLoginResult.cacheInfo = toCacheInfoBean;
            sdkLoginResult.gameInfo = gameInfo;

            String sitecode = FileUtils.readJsonField(toCacheInfo, "sitecode");
            String passport = FileUtils.readJsonField(toCacheInfo, "passport");
            String t = FileUtils.readJsonField(toCacheInfo, "t");
            String ck = FileUtils.readJsonField(toCacheInfo, "ck");
            toCacheInfoBean.siteCode = sitecode;
            toCacheInfoBean.passport = passport;
            toCacheInfoBean.timestamp = t;
            toCacheInfoBean.cookie = ck;

            String sitecodeGame = FileUtils.readJsonField(toGameInfo, "sitecode");
            String passportGame = FileUtils.readJsonField(toGameInfo, "passport");
            String tGame = FileUtils.readJsonField(toGameInfo, "t");
            String ckGame = FileUtils.readJsonField(toGameInfo, "ck");
            gameInfo.siteCode = sitecodeGame;
            gameInfo.passport = passportGame;
            gameInfo.timestamp = tGame;
            gameInfo.cookie = ckGame;
            // The result is parked, and the cache passport is published to SessionConfig, before
            // the config fetch starts. The fetch's reply arrives in notifyAppConfig, which decides
            // when finishLogin runs.
            pendingLoginInfo = sdkLoginResult;
            LoginCallBackEntity.ToCacheInfoBean cacheInfo = sdkLoginResult.cacheInfo;
            SessionConfig.passport = cacheInfo.passport;
            new AppConfigLoader(LoginWebViewActivity.this).fetchAppConfig(LoginWebViewActivity.this);
        }

        private LoginWebViewActivity getOuterActivity() {
            return LoginWebViewActivity.this;
        }
    }

    @Override
    public void notifyAppConfig(boolean success, @Nullable AppConfig responseEntity, String message) {
        // appConfig is stored even when null, and the progress shown during the fetch is hidden
        // first.
        appConfig = responseEntity;
        hideProgress();
        // loginApp code "1" means a companion app is required: the login completes only if the
        // handshake reports it installed, otherwise a dialog with its dialogContent is shown. Any
        // other code, or a null config, completes the login at once.
        if (responseEntity != null && "1".equals(responseEntity.loginApp.code)) {
            showProgress();
            Log.d("packfff", "xqbResponseEntity.getAmap().getPackageName():" + responseEntity.loginApp.packageName);
            InstallChecker.getInstance().init(this, responseEntity.loginApp.packageName).startHandshake(new InstallChecker.InstallCallback() {
                @Override
                public void onResult(boolean isInstall) {
                    hideProgress();
                    if (isInstall) {
                        Log.d("packfff", "isInstall:" + isInstall);
                        finishLogin(pendingLoginInfo);
                    } else {
                        Log.d("packfff", "isInstall:" + isInstall);
                        showMessageDialog(LoginWebViewActivity.this, responseEntity.loginApp);
                    }
                }
            });
        } else {
            finishLogin(pendingLoginInfo);
        }
    }

    /**
     * Queries Google Play purchases first. Only when a login listener is set does it retry missed
     * orders, report the gameInfo credentials rather than the cache ones, log a loginSuccess
     * Facebook event with the session passport and game code, and close the activity; with no
     * listener the activity stays open. callEntity must be non-null whenever a listener is set.
     */
    public final void finishLogin(LoginCallBackEntity callEntity) {
        GooglePlayBilling.getInstance(this).queryPurchases();
        ISDKLoginListener listener = ListenerManage.getInstance().getILoginListener();
        if (listener != null) {
            PayOrderManager payOrderManager = new PayOrderManager(null);
            payOrderManager.retryMissedOrders();
            LoginCallBackEntity.GameInfo gameInfo = callEntity.gameInfo;
            listener.onSuccess(gameInfo.passport,
                    gameInfo.siteCode,
                    gameInfo.timestamp,
                    gameInfo.cookie);
            Bundle bundle = new Bundle();
            bundle.putString("fb_content_id", SessionConfig.passport);
            bundle.putString("fb_description", StringKey.gameCode);
            Event.getInstance().facebookEvent(this, "loginSuccess", bundle);
            finish();
        }
    }

    @Override
    public void notifyOrderId(boolean success, @Nullable OrderIdEntity responseEntity, String message) {
        // Order and product replies only hide the progress indicator here.
        hideProgress();
    }

    @Override
    public void notifyProductId(boolean success, @Nullable QueryProductIdEntity responseEntity, String message) {
        hideProgress();
    }

    @Override
    public void notifyFile(boolean success, @Nullable File file, String message) {
        hideProgress();
        if (success) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri fileUri;
            // On API 24 and later, file uris cannot be handed to other apps, so a FileProvider
            // content uri under the authority package name plus ".provider" is used with read
            // permission granted; older versions pass the file uri directly.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(LoginWebViewActivity.this, getPackageName() + ".provider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                fileUri = Uri.fromFile(file);
            }
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            // Request code 115 routes the installer's return to onActivityResult, which rechecks
            // the companion app.
            startActivityForResult(intent, 115);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Unregisters the install checker's HandshakeReceiver. Exceptions, such as the one
            // thrown for a receiver that was never registered, are swallowed so that destruction
            // always reaches super.onDestroy.
            InstallChecker.HandshakeReceiver receiver = InstallChecker.getInstance().receiver;
            if (receiver != null) {
                try {
                    unregisterReceiver(receiver);
                } catch (Exception ignored) {}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("packfff", "onDestroy");
        super.onDestroy();
    }

    public static void showMessageDialog(LoginWebViewActivity activity, AppConfig.CompanionApp loginApp) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(loginApp.dialogContent);
        // The confirm button is handled by LoginDialogClickListener, which receives the activity
        // and the companion app.
        builder.setPositiveButton("confirm", new LoginDialogClickListener(activity,loginApp));
        builder.show();
    }
}
