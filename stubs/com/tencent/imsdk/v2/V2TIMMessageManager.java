/*
 * In-memory replacement for the Tencent IM SDK (its server cannot be had here); see README.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/** Reads a conversation's messages, newest first, up to the count asked. */
public class V2TIMMessageManager {
    final V2TIMManager manager;

    V2TIMMessageManager(V2TIMManager manager) {
        this.manager = manager;
    }

    /**
     * lastMsg is ignored, so every call reads from the newest message, whereas the SDK pages back
     * from lastMsg.
     */
    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        if (manager.refuses(null, callback)) {
            return;
        }
        callback.onSuccess(newestFirst(manager.c2cConversation(userID), count));
    }

    public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        if (manager.refuses(groupID, callback)) {
            return;
        }
        callback.onSuccess(newestFirst(manager.conversations.get("group/" + groupID), count));
    }

    static List<V2TIMMessage> newestFirst(List<V2TIMMessage> conversation, int count) {
        List<V2TIMMessage> result = new ArrayList<>();
        if (conversation != null) {
            for (int i = conversation.size() - 1; i >= 0 && result.size() < count; i--) {
                result.add(conversation.get(i));
            }
        }
        return result;
    }
}
