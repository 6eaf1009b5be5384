/*
 * Handles the reply to a request for an item's price and coin values, turning a JSON body whose
 * code is "1000" into a QueryProductIdEntity and reporting it, or an error message, through the
 * listener held by the owning AppConfigLoader. It is passed to a Retrofit enqueue call, so one of
 * onResponse or onFailure runs per request.
 */
package app.billing;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.core.FileUtils;
import app.model.QueryProductIdEntity;

public class CoinInfoCallback implements Callback<ResponseBody> {
    /**
     * Only its configListener is used, so results reach the same handler as the loader's own
     * requests.
     */
    public final AppConfigLoader owner;

    public CoinInfoCallback(AppConfigLoader appConfigLoader){
        owner=appConfigLoader;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if(response.isSuccessful()){
            try{
            String recvlData=response.body().string();
                // The code is compared as a string with the literal first, so a null from
                // readJsonField for a missing code counts as failure instead of throwing.
                if ("1000".equals(FileUtils.readJsonField(recvlData, "code"))) {
                    QueryProductIdEntity productIdEntity =new QueryProductIdEntity();
                    String amount = FileUtils.readJsonField(recvlData, "amount");
                    // Re-read from the body, so on this branch it always equals "1000".
                    String code = FileUtils.readJsonField(recvlData, "code");
                    String gameGold = FileUtils.readJsonField(recvlData, "gameGold");
                    String itemCode = FileUtils.readJsonField(recvlData, "itemCode");
                    String currency = FileUtils.readJsonField(recvlData, "currency");
                    // The JSON keys coinname and lpoint are lower case while the entity fields
                    // they fill are camel case.
                    String coinName = FileUtils.readJsonField(recvlData, "coinname");
                    String lPoint=FileUtils.readJsonField(recvlData, "lpoint");

                     productIdEntity.amount=amount;
                     productIdEntity.code=code;
                     productIdEntity.gameGold=gameGold;
                     productIdEntity.itemCode=itemCode;
                     productIdEntity.currency=currency;
                     productIdEntity.coinName=coinName;
                     productIdEntity.lPoint=lPoint;

                    // Success carries an empty message rather than null.
                    owner.configListener.notifyProductId(true,productIdEntity,"");
                } else {
                    owner.configListener.notifyProductId(false,null,FileUtils.readJsonField(recvlData, "msg"));
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failure while reading the body is reported with the exception message and a
                // null entity.
                owner.configListener.notifyProductId(false,null,e.getMessage());
            }
        }else {
            // Non-2xx HTTP status: the HTTP reason phrase becomes the error message.
            owner.configListener.notifyProductId(false,null,response.message());

        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Network-level failure; the throwable's message, possibly null, is passed on.
        owner.configListener.notifyProductId(false,null,t.getMessage());

    }
}
