/*
 * Bridges Unity to the V2TIM instant-messaging SDK. Unity calls UnityCallRString with a JSON
 * string whose "op" field picks one of these: init, login, send, group join or quit, logout, or
 * history fetch. Replies and incoming text messages go back to the Unity object "ChatSDK" through
 * its CallBack method, either as JSON built here or as the raw received text. Init starts the SDK
 * connection that login and messaging use, and it registers the listener that forwards new
 * messages at most once. State is held in a few static fields that every call shares.
 */
package com.unity3d.player;

import android.util.Log;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaUtil {

    /**
     * Target object for every SendToUnity call; set in the static block below.
     */
    static String back_obj_name;
    static String tag;
    /**
     * Keeps Init from adding a second message listener; Logout does not reset it, so a later Init
     * does not add another.
     */
    static boolean isAddSimpleMsgListener;

    static
    {
        back_obj_name = "ChatSDK";
        tag = "IM-SDK";
        isAddSimpleMsgListener = false;
    }

    //Unity调用Java: 统一入口
    public static String UnityCallRString(String jsonStr){

        // The return value is always an empty string, and results reach Unity only through
        // CallBack messages. Bad JSON, a missing "op", or a missing field for the chosen op is
        // caught and logged, and an unknown op does nothing.
        Log.d(tag, "UnityCallJson:" + jsonStr);

        try{

            JSONObject data = new JSONObject(jsonStr);
            String op = data.getString("op");

            if(op.equals("Init")){
                Init(data);
            }

            else if(op.equals("Login")){
                Login(data);
            }

            else if(op.equals("Send")){
                // The whole request text, including op, tid and CCT, is what gets sent as the
                // message.
                SendC2CTextMessage(jsonStr, data);
            }

            else if(op.equals("JoinGroup")){

                final String tid = data.getString("tid");
                // Joins group tid with a fixed request message; success sends nothing to Unity,
                // and failure is only logged.
                V2TIMManager.getInstance().joinGroup(tid, "加入群", new V2TIMCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.d(tag, "JoinGroup:加群失败+" + tid + s);
                    }
                });
            }

            else if(op.equals("QuitGroup")){

                final String tid = data.getString("tid");
                // Quits group tid; as with joining, Unity gets no reply and failures are only
                // logged.
                V2TIMManager.getInstance().quitGroup(tid, new V2TIMCallback() {
                    @Override
                    public void onSuccess() {

                    }
                    @Override
                    public void onError(int i, String s) {
                        Log.d(tag, "JoinGroup:退群失败+" + tid + s);
                    }
                });
            }

            else if(op.equals("Logout")){
                // Logout is requested, and then unInitSDK runs straight away rather than inside
                // the logout callback, so the SDK is torn down without waiting for the logout
                // result.
                V2TIMManager.getInstance().logout(new V2TIMCallback() {
                    @Override
                    public void onSuccess() {

                    }
                    @Override
                    public void onError(int i, String s) {
                        Log.d(tag, "登出成功失败+");
                    }
                });

                V2TIMManager.getInstance().unInitSDK();
            }

            else if(op.equals("GetHistory")){
                GetGroupHistoryMessageList(data);
            }



        }
        catch(JSONException e){
            e.printStackTrace();
        }
        return "";
    }



    //Unity调用Java: 初始化SDK
    static void Init(JSONObject data) throws JSONException{
        // The log level is fixed at 4, and the app id must be an int under IMSDKID; otherwise the
        // JSONException propagates to UnityCallRString before the listener or the SDK is set up.
        V2TIMSDKConfig config = new V2TIMSDKConfig();
        config.setLogLevel(4);   //log输出级别

        int sdkId = data.getInt("IMSDKID");

        //初始化群通与简单消息模式
        Log.d(tag, "初始化注册群聊");

        //监听新消息
        if(!isAddSimpleMsgListener)
        {
            // The flag is set before the listener is added, so this block runs at most once,
            // however often Init is called.
            isAddSimpleMsgListener = true;
            V2TIMManager.getInstance().addSimpleMsgListener(new V2TIMSimpleMsgListener() {
                @Override
                public void onRecvC2CTextMessage(String c2c, V2TIMUserInfo v2TIMUserInfo, String send) {
                    // Incoming one-to-one and group text goes to Unity unchanged as the CallBack
                    // argument; custom byte messages are dropped. When the peer sent through Send
                    // here, this text is the peer's whole request JSON.
                    SendToUnity(send);
                }
                @Override
                public void onRecvGroupTextMessage(String s, String s1, V2TIMGroupMemberInfo v2TIMGroupMemberInfo, String s2) {
                    SendToUnity(s2);
                }
                @Override
                public void onRecvC2CCustomMessage(String c2c, V2TIMUserInfo v2TIMUserInfo, byte[] bytes) {
                }
                @Override
                public void onRecvGroupCustomMessage(String s, String s1, V2TIMGroupMemberInfo v2TIMGroupMemberInfo, byte[] bytes) {
                }
            });
        }

        // initSDK is called on every Init, even when the listener block is skipped. A successful
        // connect sends method_name "InitConnect" with finish true; a failed one sends finish
        // false with the error code and text.
        V2TIMManager.getInstance().initSDK(UnityPlayerActivity.Instance, sdkId, config, new V2TIMSDKListener() {
            @Override
            public void onConnecting() {
                Log.d(tag, "onConnecting:连接中");
            }
            @Override
            public void onConnectSuccess() {
                SuccessBack("InitConnect");
            }
            @Override
            public void onConnectFailed(int i, String s) {
                Log.d(tag, "onConnecting:连接失败"+s);
                ErrorBack("InitConnect:", i, s);
            }
        });
    }

    //Unity调用Java: 登入SDK
    static void Login(JSONObject data) throws JSONException{
        // UserID and UserSig must both be present; the result comes back as op "Login" with
        // SDK_STATUS 3 on success or -1 on error.
        String userId = data.getString("UserID");
        String userSig = data.getString("UserSig");

        V2TIMManager.getInstance().login(userId, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                try {
                    JSONObject data = new JSONObject();
                    data.put("op", "Login");
                    data.put("SDK_STATUS", 3);
                    SendToUnity(data);
                }
                catch(JSONException e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(int i, String s) {
                Log.d(tag, "Login:登入失败"+s);
                try {
                    JSONObject data = new JSONObject();
                    data.put("op", "Login");
                    data.put("SDK_STATUS", -1);
                    SendToUnity(data);
                }
                catch(JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }


    //Unity调用Java: 获取历史信息
    static void GetGroupHistoryMessageList(JSONObject data)throws JSONException{
        // tid names the group or peer, CCT chooses which history to fetch, Total caps how many
        // messages are fetched, and op is echoed back in the reply.
        final String tid = data.getString("tid");                           //TargetID
        final int CCT = data.getInt("CCT");                                 //ConstType
        final int maxCount = data.getInt("Total");                          //获取总数
        final String op = data.getString("op");

        V2TIMValueCallback<List<V2TIMMessage>> getMsgCallback = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                try {
                    // A null or empty list sends nothing to Unity, and neither does an error,
                    // which is only logged.
                    if (v2TIMMessages != null && v2TIMMessages.size() > 0) {
                        JSONObject content = new JSONObject();       //聊天记录
                        int msgIndex = v2TIMMessages.size();
                        for(int i = 0; i < v2TIMMessages.size (); i ++)
                        {
                            V2TIMMessage message = v2TIMMessages.get(i);
                            if (message.getTextElem() == null) {
                                continue;
                            }
                            String msg = message.getTextElem().getText();

                            // Keys count down from the list size: with three messages, i = 0, 1
                            // and 2 give the keys "3", "2" and "1". A message without text is
                            // skipped without renumbering, so its key is simply absent.
                            String index =  JSONObject.numberToString(msgIndex - i);
                            content.put(index, msg);
                        }

                        JSONObject data = new JSONObject();
                        data.put("content", content);        //包含content
                        data.put("CCT", CCT);                //包含CCT
                        data.put("tid", tid);
                        data.put("op", op);
                        SendToUnity(data);
                    }
                }
                catch(JSONException e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(int i, String s) {
                Log.d(tag, "onError: 个人聊天信息历史");
            }
        };

        // CCT 3 fetches group history and CCT 4 fetches one-to-one history; any other value
        // fetches nothing, and Unity gets no reply.
        if(CCT == 3){
            V2TIMManager.getMessageManager().getGroupHistoryMessageList(tid, maxCount, null, getMsgCallback);
        }
        else if(CCT == 4){
            V2TIMManager.getMessageManager().getC2CHistoryMessageList(tid, maxCount, null, getMsgCallback);
        }
    }

    static void GetHistoryMessageListBack(JSONObject data, List<V2TIMMessage> v2TIMMessages){


    }

    //Unity调用Java: 发送消息
    static void SendC2CTextMessage(String jsonStr, JSONObject data)throws JSONException{
        String tid = data.getString("tid");
        int CCT = data.getInt("CCT");

        // CCT 4 sends a one-to-one message to tid; every other CCT value sends to group tid with
        // priority 0.
        if(CCT == 4){
            V2TIMManager.getInstance().sendC2CTextMessage(jsonStr, tid, new V2TIMValueCallback<V2TIMMessage>() {
                @Override
                public void onSuccess(V2TIMMessage v2TIMMessage) {

                }

                @Override
                public void onError(int i, String s) {
                    Log.d(tag, "Send 单聊:发送失败"+s);
                }
            });
        }
        else{
            V2TIMManager.getInstance().sendGroupTextMessage(jsonStr, tid, 0, new V2TIMValueCallback<V2TIMMessage>() {
                @Override
                public void onSuccess(V2TIMMessage v2TIMMessage) {

                }

                @Override
                public void onError(int i, String s) {
                    Log.d(tag, "Send 群聊:发送失败"+s);
                }
            });
        }
    }


    //操作成功
    static JSONObject GetSucessJSObj(String methodName){
        // Returns the success JSON without sending it, or null if building it fails.
        try {
            JSONObject data = new JSONObject();
            data.put("method_name", methodName);
            data.put("finish", true);
            return data;
        }
        catch(JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the same object as GetSucessJSObj, but sends it to Unity straight away.
     */
    static void SuccessBack(String methodName){
        try {
            JSONObject data = new JSONObject();
            data.put("method_name", methodName);
            data.put("finish", true);
            SendToUnity(data);
        }
        catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * The failure reply carries finish false plus error_code and error_info; method_name keeps any
     * trailing colon the caller passes, as Init's connect failure does.
     */
    static void ErrorBack(String methodName, int errorCode, String errorInfo){
        Log.d(tag, "操作错误:" + methodName);

        try {
            JSONObject data = new JSONObject();
            data.put("method_name", methodName);
            data.put("finish", false);
            data.put("error_code", errorCode);
            data.put("error_info", errorInfo);
            SendToUnity(data);
        }
        catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Both overloads send to the CallBack method of ChatSDK on the calling thread, without posting
     * to the UI thread.
     */
    static void SendToUnity(JSONObject data){
        UnityPlayer.UnitySendMessage(back_obj_name, "CallBack", data.toString());
    }

    static void SendToUnity(String jsonStr){
        UnityPlayer.UnitySendMessage(back_obj_name, "CallBack", jsonStr);
    }



}
