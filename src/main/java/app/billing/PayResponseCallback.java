/*
 * Reads the server's answer to a reported purchase receipt. An unsuccessful HTTP status, a
 * transport failure or an unreadable body is only logged under the billing tag. A body whose JSON
 * "code" is "1" fires the purchase event with the billing object's context and the body's "lpoint"
 * value, and any other code logs the body's "msg".
 */
package app.billing;

import android.util.Log;

import com.ay.sdk.event.Event;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.core.FileUtils;

/**
 * Handles the server's reply to a receipt sent by GooglePlayBilling.reportPurchases.
 */
public class PayResponseCallback implements Callback<ResponseBody> {
    public final GooglePlayBilling billing;

    public PayResponseCallback(GooglePlayBilling billing) {
        this.billing = billing;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (!response.isSuccessful()) {
            Log.e(GooglePlayBilling.TAG, response.message());
            return;
        }
        try {
            // The body can be read only once, so it is kept as a string and each field lookup
            // parses that same text.
            String recvlData = response.body().string();
            if ("1".equals(FileUtils.readJsonField(recvlData, "code"))) {
                Event.getInstance().purchaseEvent(billing.context, FileUtils.readJsonField(recvlData, "lpoint"));
            } else {
                Log.e(GooglePlayBilling.TAG, FileUtils.readJsonField(recvlData, "msg"));
            }
        } catch (IOException e) {
            Log.e(GooglePlayBilling.TAG, e.getMessage());
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        Log.e(GooglePlayBilling.TAG, t.getMessage());
    }
}
