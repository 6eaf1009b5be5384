package com.ay.sdk.api;

import android.app.Activity;

import com.ay.sdk.listener.ISDKLoginListener;

public interface ISpAPI {


    /**
     * 登录接口
     * @param act   调用此接口的activity
     */
    void login(Activity act, ISDKLoginListener listener);


    /**
     * AYSDK's implementation does nothing.
     */
    void logout();

    /**
     *角色信息提交接口
     *
     * @param playerId   游戏角色在游戏中的唯一id
     * @param playerName 游戏角色的游戏昵称
     * @param serverId   游戏区分服务器的唯一id
     */
    void submitGameRole(Activity activity,String playerId, String playerName, String serverId);

}
