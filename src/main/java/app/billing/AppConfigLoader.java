/*
 * Requests the companion-app configuration from the pay server and downloads a file into local
 * storage, reporting each outcome to the ResultHandler given at construction. fetchAppConfig and
 * downloadFile each build their own OkHttp client and Retrofit service, enqueue one asynchronous
 * call, and answer through configListener from the Retrofit callback, never by return value. The
 * configListener field is also read by CoinInfoCallback and OrderIdCallback through their owner
 * reference, so one loader routes config, file, product and order results to the same handler.
 * Because the listener is a public field, whatever value it holds when a response arrives is the
 * one notified.
 */
package app.billing;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
import app.model.AppConfig;
import app.model.SessionConfig;
import app.dialog.ResultHandler;

public class AppConfigLoader {
    /**
     * Receives every outcome; each branch of the callbacks below ends in one notify call on it,
     * with a false flag, a null payload and a message on failure.
     */
    public ResultHandler configListener;
    /**
     * Overwritten by every fetchAppConfig and downloadFile call, so it holds the service built for
     * the most recent request.
     */
    public PayApi configApi;

    public AppConfigLoader(ResultHandler configListener){
        this.configListener=configListener;
    }

    /**
     * Posts app and device identity to the config endpoint and, on a server code of 1000, reports
     * two companion-app entries; the method returns at once and the result arrives later on the
     * Android main thread, where Retrofit delivers callbacks.
     */
    public void fetchAppConfig(Context context){
        // Connection failures are not retried by OkHttp, so a single dropped connection goes
        // straight to onFailure.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();
        HttpLoggingInterceptor mLoggingInterceptor = new HttpLoggingInterceptor();
        mLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // newBuilder copies the timeouts above into a second client with the interceptor added;
        // BODY level logs full request and response bodies, including every field put in the map
        // below.
        okHttpClient = okHttpClient.newBuilder().addInterceptor(mLoggingInterceptor).build();
        String webhost = "https://pay.service.example/m4b67jc/";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(webhost)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        configApi = retrofit.create(PayApi.class);
        Map<String, String> map = new HashMap<>();
        map.put("gameCode", "ADBZEN");
        map.put("siteCode", "ADBZENANDROID");
        map.put("downloadTag", "2");
        map.put("packageName", context.getPackageName());
        map.put("language", "English");
        map.put("os", "android");
        // Stays 0 when the package lookup fails, so the server then receives packageVersion "0".
        int  versionCode=0;
        try {
            versionCode = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        map.put("packageVersion", String.valueOf(versionCode));
        // Initialised before the lookup so a throwing Settings call still leaves a DeviceID key in
        // the request.
        String deviceId1 = "";
        try {
            deviceId1 = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("DeviceID", deviceId1);
        // Read from shared session state at call time, so the passport sent is whatever the
        // session holds when this method runs.
        map.put("passport", SessionConfig.passport);
        Call<ResponseBody> call = configApi.googlePlayChange(map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        // string() reads the whole body and closes it, so recvlData is the only
                        // copy of the payload used by the parsing below.
                        String recvlData = response.body().string();
                        int code =Integer.valueOf(FileUtils.readJsonField(recvlData, "code"));
                        // Only 1000 counts as success; any other numeric code passes the server's
                        // msg field to the listener.
                        if(1000==code){
                            AppConfig appConfig=new AppConfig();
                            // amap and bmap are nested JSON values read as strings and parsed
                            // again with the same helper; amap fills loginApp and bmap fills
                            // payApp with the same four fields.
                            String amap =FileUtils.readJsonField(recvlData, "amap");
                            String bmap =FileUtils.readJsonField(recvlData, "bmap");
                            AppConfig.CompanionApp loginApp =new AppConfig.CompanionApp();
                            AppConfig.CompanionApp payApp=new AppConfig.CompanionApp();

                            loginApp.dialogContent=FileUtils.readJsonField(amap, "dialogContent");
                            loginApp.code=FileUtils.readJsonField(amap, "code");
                            loginApp.packageName=FileUtils.readJsonField(amap, "packageName");
                            loginApp.url=FileUtils.readJsonField(amap, "url");

                            payApp.dialogContent=FileUtils.readJsonField(bmap, "dialogContent");
                            payApp.code=FileUtils.readJsonField(bmap, "code");
                            payApp.packageName=FileUtils.readJsonField(bmap, "packageName");
                            payApp.url=FileUtils.readJsonField(bmap, "url");

                            appConfig.loginApp=loginApp;
                            appConfig.payApp=payApp;
                            // Success carries an empty message rather than null.
                            configListener.notifyAppConfig(true,appConfig,"");
                        }else {
                            configListener.notifyAppConfig(false,null,FileUtils.readJsonField(recvlData, "msg"));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failure while reading the body is reported as a failed config with the
                        // exception message.
                        configListener.notifyAppConfig(false,null,e.getMessage());
                    }
                } else {
                    // Non-2xx HTTP status: the HTTP reason phrase becomes the error message.
                    configListener.notifyAppConfig(false,null,response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network-level failure such as a timeout or unreachable host;
                // Throwable.getMessage may be null, and that null is passed on as the message.
                configListener.notifyAppConfig(false,null,t.getMessage());
            }
        });

    }


    /**
     * Downloads url into a file named xqb, choosing the directory by API level, and reports the
     * File or an error through notifyFile.
     */
    public void downloadFile(Context context,boolean saveInPulibDir,String url){

        File downloadRootPath;
        String destPath;

        // Before Android 10 the caller may ask for the shared external storage root; from Android
        // 10 on the app's private files directory is always used, whatever saveInPulibDir says.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if(saveInPulibDir){
                downloadRootPath=Environment.getExternalStorageDirectory();
            }else {
                downloadRootPath=context.getFilesDir();

            }
        }else{
            downloadRootPath=context.getFilesDir();
        }
            destPath=downloadRootPath.getAbsolutePath();

        // The empty-path branch reports "download error" without making any request.
        if(!TextUtils.isEmpty(destPath)){
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
                    .build();
            HttpLoggingInterceptor mLoggingInterceptor = new HttpLoggingInterceptor();
            mLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            okHttpClient = okHttpClient.newBuilder().addInterceptor(mLoggingInterceptor).build();
            String webhost = "https://pay.service.example/m4b67jc/";
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(webhost)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            configApi = retrofit.create(PayApi.class);
            Call<ResponseBody> call = configApi.fetchUrl(url);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        // The name never changes, so each download replaces the previous one in
                        // destPath.
                        File file = new File(destPath,"xqb");
                        if (file.exists()) {//如果之前下载过 ，先删除再下载。
                            file.delete();
                        }
                        InputStream is = null;
                        // Copies the stream in 2048-byte chunks so the whole body is never held in
                        // memory at once.
                        byte[] buf = new byte[2048];
                        int len = 0;
                        FileOutputStream fos = null;
                        try {
                            is = body.byteStream();
                            fos = new FileOutputStream(file);
                            // read returns -1 at end of stream; len limits each write to the bytes
                            // actually read in that pass, which can be fewer than 2048.
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                            }
                            fos.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // Both streams are closed in finally so the file handle and the
                            // response stream are released even when the copy throws; errors while
                            // closing are ignored.
                            try {
                                if (is != null)
                                    is.close();
                                if (fos != null)
                                    fos.close();
                            } catch (IOException e) {
                            }
                        }
                        configListener.notifyFile(true,file,null);
                    }else {
                        // Non-2xx HTTP status: the reason phrase is reported and no file is
                        // touched.
                        configListener.notifyFile(false,null,response.message());
                    }
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network-level failure; any earlier xqb file is left in place because
                    // deletion only happens on a successful response.
                    configListener.notifyFile(false,null,t.getMessage());
                }
            });
        }else {
            configListener.notifyFile(false,null,"download error");
        }
    }
}
