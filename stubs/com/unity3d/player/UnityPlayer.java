/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here): a plain view that
 * records the activity it runs in, and a UnitySendMessage that logs each message under the tag
 * "Unity" instead of handing it to the game's scripts.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + " " + message);
    }
}
