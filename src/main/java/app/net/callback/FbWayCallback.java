/*
 * Retrofit callback that passes the raw response body text to the listener when the HTTP status is
 * successful, and otherwise reports a message through onFail.
 */
package app.net.callback;

import com.ay.sdk.listener.GetFbWayListenner;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FbWayCallback implements Callback<ResponseBody> {
    public final GetFbWayListenner listener;

    /**
     * The ServiceHolder argument is not kept.
     */
    public FbWayCallback(ServiceHolder host, GetFbWayListenner listener) {
        this.listener = listener;
    }

    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (!response.isSuccessful()) {
            this.listener.onFail(response.message());
        } else {
            try {
                // string() reads the whole body; an IOException while reading is reported through
                // onFail with its message.
                String body = response.body().string();
                this.listener.onSuccess(body);
            } catch (IOException e) {
                e.printStackTrace();
                this.listener.onFail(e.getMessage());
            }
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        this.listener.onFail(t.getMessage());
    }
}
