/*
 * Process-wide entry point that a game calls to start login or account binding, report role and
 * progress events, run a server check, start a payment and open policy pages. Most calls build a
 * Bundle from the passport, server and role held in SessionConfig and send it through Event as a
 * named analytics event. login, bind and pay store the caller's listener in ListenerManage before
 * starting their activity. pay blocks repeated launches through the static GlobalConfig.enabled
 * flag and a 10-second window measured from the last launch.
 */
package com.ay.sdk.api;

import app.billing.PayOrderManager;
import app.model.GlobalConfig;
import app.model.SessionConfig;
import app.net.callback.IpCallback;
import app.net.callback.ServiceHolder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ay.sdk.event.Event;
import com.ay.sdk.listener.IPayListener;
import com.ay.sdk.listener.ISDKLoginListener;
import com.ay.sdk.listener.IpListenner;
import com.ay.sdk.listener.ListenerManage;
import com.ay.sdk.login.view.LoginWebViewActivity;
import com.ay.sdk.pay.view.XQBControlActivity;
import com.ay.sdk.ui.WebViewActivity;

import api.service.PayApi;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AYSDK implements ISpAPI {

    private static final String TAG = "SPSDK";

    private static AYSDK instance;



    /**
     * Time in ms of the last pay launch; it is static, so it is shared by every caller, and pay
     * compares it with timeInterval.
     */
    private static long mLastClickTime;
    /**
     * 10,000 ms: a refused pay tap arriving later than this after the last launch re-enables pay
     * for the next tap.
     */
    private final long timeInterval = 10000;
    public static final int ORDER_BEGIN = 3;
    public static final int ORDER_END = 4;
    /**
     * Shared order state; ExitClickListener sets it to ORDER_END when the user leaves the pay
     * screen.
     */
    public static int ORDER_STATUS;

    private AYSDK() {
        super();
    }

    /**
     * Builds the single instance on the first call; every later call returns that same object.
     */
    public static AYSDK getInstance() {
        if (instance == null) {
            instance = new AYSDK();
        }
        return instance;
    }

    @Override
    public void login(final Activity activity, ISDKLoginListener listener) {
        // The listener is stored before the screen starts; isBind false marks a plain login, while
        // bind sends the same intent with true.
        ListenerManage.getInstance().setILoginListener(listener);
        Intent intent = new Intent(activity, LoginWebViewActivity.class);
        intent.putExtra("isBind",false);
        activity.startActivity(intent);
        Bundle bundle = new Bundle();
        bundle.putString("fb_description","ADBZEN");
        Event.getInstance().facebookEvent(activity,"loginStart",bundle);

    }

    @Override
    public void logout() {
    }


    /**
     * Builds a new Retrofit client on each call (15 s connect, 20 s read and write, no retry on
     * connection failure, full body logging) and sends the fixed game code, calltype, platform and
     * package name to checkIsp. The request runs asynchronously through enqueue, and IpCallback
     * hands the boolean to the wrapper below, which logs it and passes it to the caller's
     * listener.
     */
    public void check(Activity activity, final IpListenner ipListenner){

        Log.e(TAG, "check");

        ServiceHolder httpHolder = new ServiceHolder();

        IpListenner listenner = new IpListenner() {
            @Override
            public void onSuccess(boolean isIp) {
                Log.e(TAG, "check："+isIp);
                ipListenner.onSuccess(isIp);
            }
        };


        HashMap<String, String> params = new HashMap<>();
        params.put("gameCode", "ADBZEN");
        params.put("calltype", "client");
        params.put("os", "android");
        params.put("packageName", activity.getPackageName());
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(false);
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(interceptor);
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.game.example/m4b67jc/").client(builder.build()).addConverterFactory(GsonConverterFactory.create()).build();
        // The service is stored on the holder before enqueue, so IpCallback gets the same holder
        // that made the request.
        httpHolder.service = retrofit.create(PayApi.class);
        httpHolder.service.checkIsp(params).enqueue(new IpCallback(httpHolder,listenner));





    }

    @Override
    public void submitGameRole(Activity activity, String playerId, String playerName, String serverId) {
        Log.e(TAG, "submitGameRole");

        // These two SessionConfig values are reused by the later event methods and by pay.
        SessionConfig.roleId = playerId;
        SessionConfig.serverCode = serverId;
        Bundle bundle = new Bundle();
        bundle.putString("fb_content_id", SessionConfig.passport);
        bundle.putString("fb_description", "ADBZEN");
        bundle.putString("fb_search_string", SessionConfig.serverCode);
        bundle.putString("fb_max_rating_value",SessionConfig.roleId);
        Event.getInstance().facebookEvent(activity, "fb_mobile_achievement_unlocked",  bundle);


    }

    public void tutorialCompletion(Activity activity){
        Log.e(TAG, "tutorialCompletion");
        Bundle bundle = new Bundle();
        bundle.putString("fb_content_id", SessionConfig.passport);
        bundle.putString("fb_description", "ADBZEN");
        bundle.putString("fb_search_string", SessionConfig.serverCode);
        Event.getInstance().facebookEvent(activity, "fb_mobile_tutorial_completion",  bundle);

    }

    /**
     * Uses the same base bundle as the other events, plus the level string.
     */
    public void upLevel(Activity activity, String level){

        Log.e(TAG, "upLevel");
        Bundle bundle = new Bundle();
        bundle.putString("fb_content_id", SessionConfig.passport);
        bundle.putString("fb_description", "ADBZEN");
        bundle.putString("fb_search_string", SessionConfig.serverCode);
        bundle.putString("fb_mobile_level_achieved", level);

        Event.getInstance().facebookEvent(activity, "fb_level",  bundle);


    }

    /**
     * The bundle carries the passport and server already in SessionConfig, as last set by
     * submitGameRole, rather than the arguments.
     */
    public void createRole(Activity activity, String playerId, String playerName, String serverId) {
        Log.e(TAG, "createRole");
        Bundle bundle = new Bundle();
        bundle.putString("fb_content_id", SessionConfig.passport);
        bundle.putString("fb_description", "ADBZEN");
        bundle.putString("fb_search_string", SessionConfig.serverCode);
        Event.getInstance().facebookEvent(activity, "fb_mobile_complete_registration",  bundle);


    }

    /**
     * The two analytics events and the listener store happen on every call, even when the launch
     * is then refused.
     */
    public void pay(Activity activity, IPayListener listener, AYGamePayInfo info) {
        Bundle bundle = new Bundle();
        bundle.putString("fb_content_id", SessionConfig.passport);
        bundle.putString("fb_description", "ADBZEN");
        bundle.putString("fb_search_string", SessionConfig.serverCode);
        bundle.putString("fb_max_rating_value",SessionConfig.roleId);
        Event.getInstance().facebookEvent(activity, "fb_mobile_add_payment_info",  bundle);
        Event.getInstance().facebookEvent(activity, "fb_mobile_add_to_cart",  bundle);
        ListenerManage.getInstance().setIPayListener(listener);
        Log.e(TAG, "pay: ");
        long currentTime = System.currentTimeMillis();

        if (GlobalConfig.enabled) {

            // A launch clears the item code and order id and disables pay until it is re-enabled
            // below. This keeps a second tap from opening a second pay screen.
            GlobalConfig.itemCode = "";
            GlobalConfig.orderId = "";
            GlobalConfig.enabled = false;

            // Starts the 10-second window that the else branch checks.
            mLastClickTime = System.currentTimeMillis();

            // Built with null and asked to retry missed orders before the new pay screen opens.
            PayOrderManager orderManager = new PayOrderManager(null);
            orderManager.retryMissedOrders();

            Intent intent = new Intent(activity, XQBControlActivity.class);
            Bundle b = new Bundle();
            // info is written through AYGamePayInfo.writeToParcel under this key.
            b.putParcelable("LPGamePayInfo", info);
            intent.putExtras(b);
            activity.startActivity(intent);
        } else {

            // Example: after a launch at t=0, a tap at 4,000 ms only shows the toast; a tap at
            // 12,000 ms (12,000 > 10,000) re-enables pay and still shows the toast, so the next
            // tap launches.
            if (currentTime - mLastClickTime > timeInterval) {
                GlobalConfig.enabled = true;
            }

            Toast.makeText(activity, "Please try again later!", Toast.LENGTH_SHORT).show();
        }
    }

    public void bind(Activity activity, ISDKLoginListener listener) {
        ListenerManage.getInstance().setILoginListener(listener);
        Intent intent = new Intent(activity, LoginWebViewActivity.class);
        intent.putExtra("isBind",true);
        activity.startActivity(intent);
        Bundle bundle = new Bundle();
        bundle.putString("fb_description","ADBZEN");
        Event.getInstance().facebookEvent(activity,"loginStart",bundle);

    }


    /**
     * type 1, 2 or 3 picks one of three hosted pages; any other value starts WebViewActivity with
     * an empty url.
     */
    public void openPolicy(Activity activity, int type){

        String url = "";

        if(type == 1){
            url = "https://cdn.game.example/gc_file/webLogin/userinfo/index.html";
        }else if (type == 2){
            url = "https://cdn.game.example/gc_file/webLogin/operatingPolicy/index.html";
        }else if(type ==3){
            url = "https://cdn.game.example/gc_file/webLogin/userAgreement/index.html";
        }

        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);

    }



}
