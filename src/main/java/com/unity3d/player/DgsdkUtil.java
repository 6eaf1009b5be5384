/*
 * Bridges Unity game script calls to the AYSDK account, payment and tracking SDK, and sends the
 * results back to the Unity object "DGSDK" through UnityPlayer.UnitySendMessage. Two reply shapes
 * are used. JSON objects with an "OP" field go to the GBSDKCallBackJson method, while login and
 * purchase results go to their own CallBack_login and CallBack_buy methods. Login, purchase and
 * event calls hop onto the activity's UI thread with runOnUiThread before touching the SDK. Their
 * input is a JSON string parsed with org.json, and the call is logged and dropped when a required
 * field is missing. Login state lives in static fields, so every caller sees the same values.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ay.sdk.api.AYGamePayInfo;
import com.ay.sdk.api.AYSDK;
import com.ay.sdk.listener.IPayListener;
import com.ay.sdk.listener.ISDKLoginListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DgsdkUtil {
    /**
     * Created lazily by getInstance; all other state is static, so it is shared no matter which
     * instance is used.
     */
    static DgsdkUtil mInstance;
    /**
     * Name of the Unity GameObject that UnitySendMessage, the login replies and callBack address;
     * the purchase reply writes the same name out literally instead of reading this field.
     */
    static String back_obj_name = "DGSDK";
    static String TAG = "DgsdkUtil";
    // 是否需要注销登录
    static boolean _isNeedLogoutFirst;
    //登录成功参数
    static Map<String, String> _sdkLoginSuccessMap;

    //玩家的uid
    static String _Uid;

    /**
     * Creates the single instance on the first call and hands back that same object on every later
     * call.
     */
    public static DgsdkUtil getInstance() {
        if (mInstance == null) {
            mInstance = new DgsdkUtil();
        }
        return mInstance;
    }

   //初始化SDK
    public void initSDK(String gameId, String userId) {
        // Reports a successful init to Unity right away on the UI thread; gameId is only written
        // to the log, and the AYSDK is not contacted here.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("login", gameId);
                try {
                    JSONObject object = new JSONObject();
                    object.put("OP", "initSDK");
                    object.put("isSuccess", true);
                    UnitySendMessage(object);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 更新检测
     */
    public void UpdateCheckVerion() {
        // Replies on the caller's own thread with Result "Normal", so Unity gets the answer before
        // this method returns.
        Log.d(TAG, "UpdateCheckVerion: ");
        try {
            JSONObject data = new JSONObject();
            data.put("OP", "UpdateCheckVerion");
            data.put("Result", "Normal");
            UnitySendMessage(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //登录回调成功
    private void onLoginSuccess() {
        // Replays the saved login data to CallBack_login unless the flag says the next success
        // should log out instead; if no login has stored data yet, mapJsonString turns the null
        // map into an empty string.
        if( _isNeedLogoutFirst ){
            logout();
        }
        else{
            UnityPlayer.UnitySendMessage(  back_obj_name , "CallBack_login", mapJsonString(_sdkLoginSuccessMap) );
        }
    }
    //登录
    public void login() {
        // Cleared before the SDK login starts, so the first onSuccess of this attempt goes to
        // CallBack_login rather than to logout.
        _isNeedLogoutFirst = false;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The AYSDK login is started from the UI thread against the Unity activity;
                // failure and cancel are only logged, so Unity gets no reply in those cases.
                AYSDK.getInstance().login(UnityPlayerActivity.Instance, new ISDKLoginListener() {
                    @Override
                    public void onSuccess(String passport, String siteCode, String timestamp, String cookie) {
                        Log.e(TAG,"登陆成功 onSuccess: "+passport);
                        // Timestamp goes under "t" and cookie under "c"; status and isSuccess are the
                        // strings "1", not numbers or booleans.
                        Map<String, String> data = new HashMap<>();
                        data.put("status", "1");
                        data.put("isSuccess", "1");
                        data.put("siteCode", siteCode);
                        data.put("t", timestamp);
                        data.put("c", cookie);
                        data.put("passport", passport);
                        Log.d(TAG, "Ajoy登陆下发数据："+data.toString());
                        // Kept so that onLoginSuccess can resend the same data later.
                        _sdkLoginSuccessMap = data;
                        // On the first success after login() the flag is false, so Unity gets the
                        // map as JSON; the flag is set to true just below, so any further
                        // onSuccess on this listener sends the Logout message instead.
                        if( _isNeedLogoutFirst ){
                            logout();
                        }
                        else{
                            UnityPlayer.UnitySendMessage(back_obj_name, "CallBack_login",mapJsonString(data));
                        }
                        _isNeedLogoutFirst = true;
                    }
                    @Override
                    public void onFailed() {
                        Log.e(TAG,"登陆失败！！！！！");
                    }
                    @Override
                    public void onCancel() {
                        Log.e(TAG,"登陆取消！！！！！");
                    }
                });
            }
        });
    }

    //注销登录
    private void logout() {
        // Posts a Logout message with NType "BySDK" through the GBSDKCallBackJson channel; it only
        // informs Unity and makes no AYSDK logout call.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "loginout success");
                try {
                    JSONObject object = new JSONObject();
                    object.put("OP", "Logout");
                    object.put("isSuccess", true);
                    object.put("NType", "BySDK");
                    UnitySendMessage(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //购买
    private void buy(String jsonStr, String UserID) {
        // jsonStr must be a JSON object holding all thirteen keys read below; getInt and getString
        // throw when a key is missing, or when diamonds or level is not a number, and then the
        // payment is skipped and Unity is sent nothing.
        Log.d(TAG, "buy: " + jsonStr);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
            try {
                JSONObject _obj = new JSONObject(jsonStr);
                int diamonds = _obj.getInt("diamonds");
                String orderId = _obj.getString("orderId");
                String productId = _obj.getString("productId");
                String originalPrice = _obj.getString("originalPrice");
                String productName = _obj.getString("productName");
                String productDesc = _obj.getString("productDesc");
                String roleId = _obj.getString("roleId");
                int level = _obj.getInt("level");
                String roleName = _obj.getString("roleName");
                String serverCode = _obj.getString("serverCode");
                String serverName = _obj.getString("serverName");
                String vip = _obj.getString("vip");
                String goodsId = _obj.getString("goodsId");
                // Only goodsId, productName, roleId, productDesc, orderId and serverCode go into
                // the pay request; orderId is passed as the param value.
                AYGamePayInfo data = new AYGamePayInfo();
                data.setItemCode(goodsId);//商品Code
                data.setItemName(productName);//商品名称
                data.setRoleId(roleId);//角色ID
                data.setDes(productDesc);//商品描述
                data.setParam(orderId);//订单号
                data.setServerCode(serverCode);//服务器ID
                // The listener shown here replies to Unity only from onSuccess, with isSuccess as
                // the string "1".
                AYSDK.getInstance().pay(UnityPlayerActivity.Instance,new IPayListener() {
                    @Override
                    public void onSuccess() {
                        try {
                            // This local JSONObject shadows the AYGamePayInfo, also named data, in
                            // the enclosing scope.
                            JSONObject data=new JSONObject();
                            data.put("OP", "buy");
                            data.put("isSuccess", "1");
                            // Delivered through runOnUiThread to CallBack_buy on the DGSDK object,
                            // rather than through GBSDKCallBackJson.
                            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  UnityPlayer.UnitySendMessage("DGSDK", "CallBack_buy",data.toString());
                                }
                            });
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                     }
                },data);
            } catch (JSONException e) {
                e.printStackTrace();
                }
            }
        });
    }

    private void setLanguage(String language) {

    }

    //提交角色信息
    private void roleInfo(String actionId, String rolename, String rolelevel, String serverCode) {



    }


    //callback
    private static void callBack(String back_method, String params) {
        // Reads back_obj_name when callBack runs, then sends the method name and params from the
        // UI thread to that object.
        final String back_name = back_obj_name;
        final String back_fun = back_method;
        final String back_params = params;

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage(back_name, back_fun, back_params);
            }
        });

    }

    /**
     * Copies every entry into a JSONObject and returns its text; for example, a map of status "1"
     * and passport "p1" becomes {"status":"1","passport":"p1"}, with keys in the JSONObject's
     * order. A null value, such as a missing cookie, removes that key instead of writing null. A
     * null map or any other failure is caught and yields an empty string.
     */
    private static String mapJsonString(Map<String, String> map) {
        try {
            JSONObject jsonObject = new JSONObject();
            Set<String> strings = map.keySet();
            for (String tempS : strings) {
                Object value = map.get(tempS);
                jsonObject.put(tempS, value);
            }

            return jsonObject.toString();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return "";
    }


    //保存本地引导语言
    public void saveLocalLanguage(Context context, String key) {
        // The preferences file and the key are both named dg_local_language; apply writes to disk
        // in the background, but the new value is visible in memory to getLocalLanguage at once.
        SharedPreferences _sp = context.getSharedPreferences("dg_local_language", Context.MODE_PRIVATE);
        SharedPreferences.Editor param = _sp.edit();
        param.putString("dg_local_language", key);
        param.apply();
    }
    //获取本地引导语言
    public String getLocalLanguage(Context context) {
        // The application context opens the same private preferences file that saveLocalLanguage
        // writes; an empty string comes back when nothing has been saved.
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("dg_local_language", Context.MODE_PRIVATE);
        String _local_language = sp.getString("dg_local_language","");
        return _local_language;
    }

    //获取默认引导语言
    public String getDefaultLanguage(){
        // Language code of the default locale, for example "en", independent of any saved choice.
        return Locale.getDefault().getLanguage();
    }

    /**
     * Shared reply path for OP-style messages: every JSONObject goes to GBSDKCallBackJson on the
     * calling thread, without a hop to the UI thread.
     */
    public static void UnitySendMessage(JSONObject data) {
        Log.d(TAG, "UnitySendMessage: " + data.toString());
        UnityPlayer.UnitySendMessage(back_obj_name, "GBSDKCallBackJson", data.toString());
    }

    public void CallSDKApplicationQuit() {
    }

    public void SendExitGameExtraEvent() {
    }

    /**
     * jsonStr needs a "msg" string; without it the JSONException is logged and nothing else
     * happens.
     */
    public void SDKCallJson(final String jsonStr) {
        Log.e(TAG, "EventTrack: " + jsonStr);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject data = new JSONObject(jsonStr);
                    String msg = data.getString("msg");
                    if (msg.equals("openSetting")) {

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void SetUserParams(String jsonStr) {
        Log.d(TAG, "SetUserParams: " + jsonStr);
        // Nothing is posted while _Uid is still null.
        if (_Uid == null) {
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
  //数据打点
    public void EventTrack(final String s) {
        // Routes on the "event" key and also requires "eventName"; if either of these, or any
        // field a branch reads, is missing, the JSONException is logged and no SDK call is made,
        // because every branch reads all its fields before calling the SDK.
        Log.d(TAG, "EventTrack: " + s);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonData = new JSONObject(s);
                    String type = jsonData.getString("event");
                    String value = jsonData.getString("eventName");
                    if (type.equals("event_guideFinish")) {
                        //新手引导通过
                        AYSDK.getInstance().tutorialCompletion(UnityPlayerActivity.Instance);
                    } else if (type.equals("event_upLv")) {
                        // The level is read as a string and handed to upLevel unchanged.
                        String level=jsonData.getString("lv");
                        //角色升级
                        AYSDK.getInstance().upLevel(UnityPlayerActivity.Instance, level);
                    } else if (type.equals("event_upLv_fixSteps") || type.equals("event_battleChapter_fixSteps")) {
                    } else if (type.equals("event_battle_victory")) {
                    } else if (type.equals("event_consume_diamonds")) {
                        //消耗钻石
                    } else if (type.equals("event_login")) {
                        // rid, lv and server become the role id, level and server code given to
                        // submitGameRole.
                        String roleId=jsonData.getString("rid");
                        String level=jsonData.getString("lv");
                        String serverCode=jsonData.getString("server");
                        //登录提交角色信息
                        AYSDK.getInstance().submitGameRole(UnityPlayerActivity.Instance,roleId,level,serverCode);
                    } else if (type.equals("event_createRole")) {
                        //角色创建完毕
                        String roleId=jsonData.getString("rid");
                        // For a new role, the same three values go first to createRole and then to
                        // submitGameRole, so the SDK receives both a creation and a role
                        // submission.
                        String level=jsonData.getString("lv");
                        String serverCode=jsonData.getString("server");
                        //创建角色提交角色信息
                        AYSDK.getInstance().createRole(UnityPlayerActivity.Instance,roleId,level,serverCode);
                        //登录提交角色信息
                        AYSDK.getInstance().submitGameRole(UnityPlayerActivity.Instance,roleId,level,serverCode);
                    } else if (type.equals("event_recharege_order")) {
                        //下充值单打点
                    } else if (type.equals("event_consume_items")) {
                        //消耗道具
                    } else if (type.equals("event_extra_selectServer")) {
                    } else if (type.equals("event_extra_upLv") ) {
                    } else if (type.equals("event_extra_login")) {
                    } else if (type.equals("event_extra_createRole")) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
     *通用格式 参数
     */
    public Map GetBaseFlyerMap(JSONObject obj) {
        // Fills the map in the order time, userid, roleid, level, server, country, os; a missing
        // key stops the filling, and the partly filled map is returned. For example, an obj with
        // time and uid but no rid yields only time and userid.
        Map<String, String> _result = new HashMap<String, String>();
        try {
            String CurrentTimesTempText = obj.getString("time");

            _result.put("time",CurrentTimesTempText);
            _result.put("userid", obj.getString("uid"));
            _result.put("roleid", obj.getString("rid"));
            _result.put("level", obj.getString("lv"));
            _result.put("server", obj.getString("server"));
            // The country comes from the device configuration, not from obj.
            _result.put("country", GetCountryCode());
            _result.put("os", obj.getString("os"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return _result;
    }

    public String GetCountryCode() {
        // Country of the Unity activity's configuration locale, for example "US";
        // UnityPlayerActivity.Instance must already be set.
        Locale locale = UnityPlayerActivity.Instance.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        return country;
    }

    public String JsonObjectToString(JSONObject data) {
        // Builds log-style text rather than JSON: {"a":1,"b":"x"} becomes "{ [a] = 1, [b] = x, }",
        // and an empty object gives "{ }"; a failure part-way still closes the brace on what was
        // written.
        Iterator<?> keys = data.keys();
        StringBuffer str = new StringBuffer();
        str.append("{ ");
        try {
            while (keys.hasNext()) {// 遍历JSONObject
                String key = (String) keys.next();
                String value = data.getString(key);
                str.append(String.format("[%s] = %s, ", key, value));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        str.append("}");
        return str.toString();
    }



}
