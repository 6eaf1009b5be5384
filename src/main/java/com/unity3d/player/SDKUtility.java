/*
 * Copies text from Unity to the system clipboard as plain text labelled "playerId", doing the
 * clipboard work on the activity's UI thread.
 */
package com.unity3d.player;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class SDKUtility {

    public static void CopyTextToClipboard(final String text){

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("playerId", text);
                clipboard.setPrimaryClip(clip);
            }
        });
    }





}
