/*
 * Declares the payment server's Retrofit endpoints. Each method returns a Call that has not been
 * started and leaves the response body raw. All methods except fetchUrl post their map as form
 * fields to a path under the Retrofit base URL. Callers build the map, create the service from a
 * Retrofit instance, then enqueue or execute the Call.
 */
package api.service;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface PayApi {

    @GET
    Call<ResponseBody> fetchUrl(@Url String url);

    @FormUrlEncoded
    @POST("gpcc/v2/googleplay_change.do")
    Call<ResponseBody> googlePlayChange(@FieldMap Map<String, String> param);

    @FormUrlEncoded
    @POST("iapGc/v2/initPayToGameGooglePay.do")
    Call<ResponseBody> initPayToGame(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("odc/chekIsp.do")
    Call<ResponseBody> checkIsp(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("switchSDK/index_all.do")
    Call<ResponseBody> switchSdk(@FieldMap Map<String, String> params);

    /**
     * GooglePlayBilling.reportPurchases uses this to send a purchase's JSON, its signature and the
     * session fields.
     */
    @FormUrlEncoded
    @POST("iapGc/v2/setReceipt.do")
    Call<ResponseBody> setReceipt(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("iapGc/v2/getProductID.do")
    Call<ResponseBody> getProductId(@FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST("iapGc/v2/googlePayFeedBack.do")
    Call<ResponseBody> googlePlayFeedback(@FieldMap Map<String, String> params);
}
