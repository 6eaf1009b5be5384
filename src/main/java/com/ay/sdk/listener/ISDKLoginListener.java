/*
 * Login result callback; onSuccess receives the game-side passport, site code, timestamp and
 * cookie.
 */
package com.ay.sdk.listener;

public interface ISDKLoginListener extends IListener {
    void onSuccess(String passport, String siteCode, String timestamp, String cookie);

    void onCancel();

    void onFailed();
}
