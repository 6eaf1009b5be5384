package app.billing;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.core.FileUtils;
import app.model.ChannelInfo;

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
                int code =Integer.valueOf(FileUtils.readJsonField(recvlData, "code"));
                if(9==code){
                    ChannelInfo channelInfo=new ChannelInfo();

                    FileUtils.readJsonField(recvlData, "msg");
                    FileUtils.readJsonField(recvlData, "code");
                    String sdkOrderId=FileUtils.readJsonField(recvlData, "lunplayOrderId");


                    channelInfo.channelCode=sdkOrderId;
                    owner.configListener.notifyResult(true,channelInfo,"");
                }else {
                    owner.configListener.notifyResult(false,null,FileUtils.readJsonField(recvlData, "msg"));
                }
            } catch (IOException e) {
                e.printStackTrace();
                owner.configListener.notifyResult(false,null,e.getMessage());
            }
        } else {
            owner.configListener.notifyResult(false,null,response.message());
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        owner.configListener.notifyResult(false,null,t.getMessage());
    }
}
