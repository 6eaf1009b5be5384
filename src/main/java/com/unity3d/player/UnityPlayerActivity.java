/*
 * Starts the game: on creation it records itself in the static Instance and fills the screen with
 * a new UnityPlayer.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game's launcher: it shows the Unity player and is the activity the bridge classes hand to the
 * SDK.
 */
public class UnityPlayerActivity extends Activity {
    public static UnityPlayerActivity Instance;
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each creation replaces Instance, so static callers reach the newest screen.
        Instance = this;
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }
}
