/*
 * Retrofit callback that turns a server reply into one boolean for the listener: true only when
 * the HTTP status is successful and the JSON body has code "1000" and tag "1". Transport failures,
 * unsuccessful statuses, read errors and any other code or tag all report false.
 */
package app.net.callback;

import com.ay.sdk.listener.IpListenner;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.core.FileUtils;

public class IpCallback implements Callback<ResponseBody> {
    public final IpListenner listener;

    public IpCallback(ServiceHolder host, IpListenner listener) {
        this.listener = listener;

    }

    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (!response.isSuccessful()) {//服务器返回失败
            this.listener.onSuccess(false);
        } else {
            //返回数据处理
            try {
                String body = response.body().string();
                String code = FileUtils.readJsonField(body, "code");
                String tag = FileUtils.readJsonField(body, "tag");
                // readJsonField returns null for bad JSON or a missing key, and null fails both
                // equals checks. A body of {"code":1000,"tag":1} passes, because the numbers come
                // back as "1000" and "1".
                if (!"1000".equals(code) || !"1".equals(tag)) {
                    this.listener.onSuccess(false);//服务端返回错误
                } else {
                    //成功
                    this.listener.onSuccess(true);
                }
            } catch (IOException e) {
                e.printStackTrace();
                this.listener.onSuccess(false);
            }
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        this.listener.onSuccess(false);
    }
}
