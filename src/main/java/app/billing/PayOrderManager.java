/*
 * Sends a purchase's data to the pay server for confirmation and keeps each unconfirmed order as a
 * JSON file in a missOrder directory under the app's files dir, below ADBZEN and the package name,
 * named by its order id. submitOrder writes that file before the network call and clearMissOrders
 * deletes it once the server answers with code "1". retryMissedOrders later walks the directory,
 * uses loadMissedOrder to read each file and count the attempt, and resends the stored fields,
 * deleting a file on success. GlobalConfig.orderId is shared state: submitOrder names the file
 * after it and clearMissOrders deletes by it.
 */
package app.billing;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.ay.sdk.app.SPApp;
import com.ay.sdk.event.Event;
import com.ay.sdk.pay.view.XQBControlActivity;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import api.service.PayApi;
import app.core.FileUtils;
import app.model.GlobalConfig;
import app.model.SessionConfig;
import app.dialog.PayResultView;

public class PayOrderManager {
    public static final String TAG = "PayOrderManager";
    /**
     * Receives submitOrder outcomes only, cast to XQBControlActivity in every callback, so it must
     * be an instance of that class; retries only log.
     */
    public PayResultView payView;
    /**
     * Rebuilt by submitOrder and by each retry iteration; holds the service created last.
     */
    public PayApi payApi;

    public PayOrderManager(PayResultView payView) {
        this.payView = payView;
    }



    /**
     * Reads a saved order, bumps its retry count and drops it once it has been retried too often.
     */
    public final Map loadMissedOrder(String fileName) {
        // Stays null for an empty or unreadable file and when the order is dropped; if writing the
        // new count back throws, the parsed map is still returned.
        Map map = null;
        try {
            String srcPath = SPApp.getApplicationInstance().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "ADBZEN" + File.separator + SPApp.getApplicationInstance().getPackageName() + File.separator + "missOrder";
            String receiptInfo = FileUtils.readFile(srcPath, fileName);
            if (TextUtils.isEmpty(receiptInfo)) {
                return null;
            }
            Gson gson = new Gson();
            map = gson.fromJson(receiptInfo, Map.class);
            int retryCount = 0;
            String key = "count";
            if (map.containsKey(key)) {
                // The count is written back as a string by this method, so the cast holds for
                // files it has updated; a file saved by submitOrder has no count key and starts at
                // 0.
                retryCount = Integer.parseInt((String) map.get(key));
            }
            // Trace: a fresh file is returned with count 1, then 2, 3 and 4 on later loads; on the
            // fifth load the stored 4 exceeds 3, so the file is deleted and null returned,
            // allowing at most four resends.
            map.put(key, String.valueOf(retryCount + 1));
            if (retryCount > 3) {
                FileUtils.deleteFile(SPApp.getApplicationInstance().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "ADBZEN" + File.separator + SPApp.getApplicationInstance().getPackageName() + File.separator + "missOrder", fileName);
                return null;
            }
            // Saved before returning so the attempt is counted even if the resend never completes.
            FileUtils.writeFile(SPApp.getApplicationInstance().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "ADBZEN" + File.separator + SPApp.getApplicationInstance().getPackageName() + File.separator + "missOrder", fileName, gson.toJson(map));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Resends every saved order in the missOrder directory; each file's name is taken as its order
     * id.
     */
    public void retryMissedOrders() {
        try {
            String srcPath = SPApp.getApplicationInstance().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "ADBZEN" + File.separator + SPApp.getApplicationInstance().getApplicationContext().getPackageName() + File.separator + "missOrder";
            File srcFile = new File(srcPath);
            // || short-circuits, so listFiles is only called once the path is known to be a
            // directory; an empty directory just logs and returns.
            if (!srcFile.isDirectory() || srcFile.listFiles().length <= 0) {
                Log.e(TAG, "reCallbackPay no file");
                return;
            }
            for (File file : srcFile.listFiles()) {
                String orderId = file.getName();
                Map retObj = loadMissedOrder(orderId);
                // A null from loadMissedOrder, for an empty file or one dropped after too many
                // attempts, ends the whole scan, so files after it wait for the next call.
                if (retObj == null) return;
                String webhost = "https://pay.service.example/rs5ren5/";
                // The logging interceptor is added with its default level, which logs nothing,
                // unlike the BODY level used in AppConfigLoader.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(webhost)
                        .client(new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                                .readTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS)
                                .retryOnConnectionFailure(false)
                                .addInterceptor(new HttpLoggingInterceptor()).build())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                payApi = retrofit.create(PayApi.class);
                // Only the twelve fields submitOrder saved are copied; the count key added by
                // loadMissedOrder is left out of the request.
                Map map = new HashMap<>();
                map.put("passport", retObj.get("passport"));
                map.put("siteCode", retObj.get("siteCode"));
                map.put("gameCode", retObj.get("gameCode"));
                map.put("serverCode", retObj.get("serverCode"));
                map.put("packageName", retObj.get("packageName"));
                map.put("os", retObj.get("os"));
                map.put("roleid", retObj.get("roleid"));
                map.put("language", retObj.get("language"));
                map.put("purchaseData", retObj.get("purchaseData"));
                map.put("dataSignature", retObj.get("dataSignature"));
                map.put("tokenParams", retObj.get("tokenParams"));
                map.put("orderID", retObj.get("orderID"));
                Call<ResponseBody> call = payApi.googlePlayFeedback(map);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            try {
                                String recvlData = response.body().string();
                                // Code "1" is the only success; any other code keeps the file for
                                // a later retry.
                                if (!"1".equals(FileUtils.readJsonField(recvlData, "code"))) {
                                    Log.e(TAG, FileUtils.readJsonField(recvlData, "msg"));
                                } else {
                                    String coinAmount = FileUtils.readJsonField(recvlData, "lpoint");
                                    Event.getInstance().purchaseEvent(SPApp.getApplicationInstance().getApplicationContext(), coinAmount);
                                    // Deletes by the orderId captured for this iteration, so each
                                    // response removes its own file regardless of the loop's
                                    // progress.
                                    FileUtils.deleteFile(srcPath, orderId);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.e(TAG, e.getMessage());
                            }
                        } else {
                            // Non-2xx HTTP status only logs; the file stays for the next retry.
                            Log.e(TAG, response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e(TAG, t.getMessage());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms one purchase with the pay server; the order is saved to disk first and its outcome
     * reaches payView asynchronously.
     */
    public void submitOrder(final Activity context,
                            final String itemCode,
                            final String tokenParams,
                            final String dataSignature,
                            final String purchaseData) {
        GlobalConfig.itemCode = itemCode;
        String webhost = "https://pay.service.example/rs5ren5/";
        Map<String, String> params = new HashMap<>();
        params.put("purchaseData", purchaseData);
        params.put("dataSignature", dataSignature);
        params.put("gameCode", "ADBZEN");
        params.put("tokenParams", tokenParams);
        params.put("packageName", context.getPackageName());
        params.put("os", "android");
        params.put("language", "English");
        params.put("serverCode", SessionConfig.serverCode);
        params.put("roleid", SessionConfig.roleId);
        // GlobalConfig.orderId must already be set by the caller; it is both the request's order
        // field and the name of the saved file.
        params.put("orderID", GlobalConfig.orderId);
        params.put("siteCode", "ADBZENANDROID");
        params.put("passport", SessionConfig.passport);
        Gson gson = new Gson();
        // Serialised once, so the saved retry record holds exactly the fields of this request
        // body.
        String orderJson = gson.toJson(params);
        // Keep the order on disk until the server confirms it, so it can be retried later
        try {
            // With no order id nothing is saved, so a submission without one cannot be retried
            // later.
            if (!TextUtils.isEmpty(GlobalConfig.orderId)) {
                FileUtils.writeFile(SPApp.getApplicationInstance().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "ADBZEN" + File.separator + SPApp.getApplicationInstance().getApplicationContext().getPackageName() + File.separator + "missOrder", GlobalConfig.orderId, orderJson);
                Log.e(TAG,"保存token");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(webhost)
                .client(new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(false)
                        .addInterceptor(new HttpLoggingInterceptor()).build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        payApi = retrofit.create(PayApi.class);
        Call<ResponseBody> call = payApi.googlePlayFeedback(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String recvlData = response.body().string();
                        if (!"1".equals(FileUtils.readJsonField(recvlData, "code"))) {
                            ((XQBControlActivity) payView).onPurchaseResult(false, null,FileUtils.readJsonField(recvlData, "msg"));
                        } else {
                            String coinAmount = FileUtils.readJsonField(recvlData, "lpoint");
                            Event.getInstance().purchaseEvent(context, coinAmount);
							// clearMissOrders deletes by GlobalConfig.orderId as read now, after
							// the response, so that value must still be the id used when the
							// request was built.
							clearMissOrders(PayOrderManager.this);
                            ((XQBControlActivity) payView).onPurchaseResult(true, null,null);
                        }
                    } catch (IOException e) {
                        // A failure reading the body leaves the saved file in place for
                        // retryMissedOrders.
                        e.printStackTrace();
                        ((XQBControlActivity) payView).onPurchaseResult(false, null,e.getMessage());
                    }
                } else {
                    ((XQBControlActivity) payView).onPurchaseResult(false,null,response.message());
                }
            }

            // Network-level failure; the saved file remains, so retryMissedOrders can resend this
            // order later.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
				((XQBControlActivity) payView).onPurchaseResult(false,null,t.getMessage());
            }
        });
    }


	/**
	 * Deletes the file named by the current GlobalConfig.orderId from the same missOrder directory
	 * submitOrder writes to.
	 */
	public static void clearMissOrders(PayOrderManager manager){
		Log.e(TAG,"删除token");
		FileUtils.deleteFile(SPApp.getApplicationInstance().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "ADBZEN" + File.separator + SPApp.getApplicationInstance().getApplicationContext().getPackageName() + File.separator + "missOrder",GlobalConfig.orderId);
	}
}
