/*
 * Turns a reply whose numeric code is 9 into an OrderIdEntity carrying the server's order id and
 * reports it, or the server's msg, through the listener of the owning AppConfigLoader; it is
 * handed to a Retrofit enqueue call, so one of its two methods runs per request.
 */
package app.billing;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.core.FileUtils;
import app.model.OrderIdEntity;

public class OrderIdCallback implements Callback<ResponseBody> {
    public final AppConfigLoader owner;

    public OrderIdCallback(AppConfigLoader appConfigLoader){
        owner=appConfigLoader;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful()) {
            try {
                String recvlData = response.body().string();
                // Parsed as an int, unlike CoinInfoCallback's string comparison; success here is
                // 9, not the 1000 used by the other handlers.
                int code =Integer.valueOf(FileUtils.readJsonField(recvlData, "code"));
                if(9==code){
                    OrderIdEntity orderIdEntity=new OrderIdEntity();
                    String sdkOrderId=FileUtils.readJsonField(recvlData, "lunplayOrderId");


                    // Only the order id is copied into the entity; every other field of the reply
                    // is ignored.
                    orderIdEntity.orderId=sdkOrderId;
                    owner.configListener.notifyOrderId(true,orderIdEntity,"");
                }else {
                    owner.configListener.notifyOrderId(false,null,FileUtils.readJsonField(recvlData, "msg"));
                }
            } catch (IOException e) {
                e.printStackTrace();
                owner.configListener.notifyOrderId(false,null,e.getMessage());
            }
        } else {
            // Non-2xx HTTP status: the HTTP reason phrase becomes the error message.
            owner.configListener.notifyOrderId(false,null,response.message());
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Network-level failure; the throwable's message, possibly null, is passed on.
        owner.configListener.notifyOrderId(false,null,t.getMessage());
    }
}
