/*
 * In-memory replacement for the Tencent IM SDK (its server cannot be had here); see README.
 */
package com.tencent.imsdk.v2;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One process's IM service: initialisation and login state, group membership per user, and the
 * text messages of each conversation. Calls answer at once, before they return.
 */
public class V2TIMManager {
    public static final int ERR_INVALID_PARAMETERS = 6017;
    public static final int ERR_SDK_NOT_INITIALIZED = 6013;
    public static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    public static final int ERR_NOT_GROUP_MEMBER = 10007;
    static final V2TIMManager instance = new V2TIMManager();
    static final V2TIMMessageManager messageManager = new V2TIMMessageManager(instance);
    final List<V2TIMSimpleMsgListener> simpleMsgListeners = new ArrayList<>();
    final Map<String, Set<String>> groupsByUser = new HashMap<>();
    final Map<String, List<V2TIMMessage>> conversations = new HashMap<>();
    boolean initialized;
    String loginUser;

    public static V2TIMManager getInstance() {
        return instance;
    }

    public static V2TIMMessageManager getMessageManager() {
        return messageManager;
    }

    /**
     * Only a positive sdkAppID is checked; context and config are never read.
     */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        if (sdkAppID <= 0) {
            listener.onConnectFailed(ERR_INVALID_PARAMETERS, "invalid sdkAppID");
            return false;
        }
        initialized = true;
        listener.onConnecting();
        listener.onConnectSuccess();
        return true;
    }

    public void unInitSDK() {
        initialized = false;
        loginUser = null;
    }

    /**
     * Listeners are kept but never called here, unlike the SDK, which reports received messages to
     * them.
     */
    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        simpleMsgListeners.add(listener);
    }

    /**
     * Any non-empty userSig is accepted, unlike the SDK, whose server checks it.
     */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (!initialized) {
            callback.onError(ERR_SDK_NOT_INITIALIZED, "sdk not initialized");
        } else if (userID.isEmpty() || userSig.isEmpty()) {
            callback.onError(ERR_INVALID_PARAMETERS, "userID and userSig are required");
        } else {
            loginUser = userID;
            callback.onSuccess();
        }
    }

    public void logout(V2TIMCallback callback) {
        if (refuses(null, callback)) {
            return;
        }
        loginUser = null;
        callback.onSuccess();
    }

    /**
     * Any groupID is joined without checking that the group exists, and message is ignored.
     */
    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        if (refuses(null, callback)) {
            return;
        }
        groupsByUser.computeIfAbsent(loginUser, k -> new HashSet<>()).add(groupID);
        callback.onSuccess();
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        if (refuses(groupID, callback)) {
            return;
        }
        groupsByUser.get(loginUser).remove(groupID);
        callback.onSuccess();
    }

    /**
     * Returns the conversation's new size as text, so ids repeat across conversations, unlike SDK
     * message ids.
     */
    public String sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        if (refuses(null, callback)) {
            return null;
        }
        return store(c2cConversation(userID), text, callback);
    }

    public String sendGroupTextMessage(String text, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        if (refuses(groupID, callback)) {
            return null;
        }
        return store(conversations.computeIfAbsent("group/" + groupID, k -> new ArrayList<>()), text, callback);
    }

    List<V2TIMMessage> c2cConversation(String userID) {
        String key = loginUser.compareTo(userID) < 0 ? loginUser + "/" + userID : userID + "/" + loginUser;
        return conversations.computeIfAbsent("c2c/" + key, k -> new ArrayList<>());
    }

    static String store(List<V2TIMMessage> conversation, String text, V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMMessage message = new V2TIMMessage(text);
        conversation.add(message);
        callback.onSuccess(message);
        return String.valueOf(conversation.size());
    }

    /** Answers onError and true when not initialised, not logged in, or not in groupID. */
    boolean refuses(String groupID, Object callback) {
        int code = 0;
        if (!initialized) {
            code = ERR_SDK_NOT_INITIALIZED;
        } else if (loginUser == null) {
            code = ERR_SDK_NOT_LOGGED_IN;
        } else if (groupID != null && !groupsByUser.getOrDefault(loginUser, new HashSet<>()).contains(groupID)) {
            code = ERR_NOT_GROUP_MEMBER;
        }
        if (code != 0) {
            if (callback instanceof V2TIMCallback) {
                ((V2TIMCallback) callback).onError(code, "refused");
            } else {
                ((V2TIMValueCallback<?>) callback).onError(code, "refused");
            }
        }
        return code != 0;
    }
}
