/*
 * Callback pair receiving the result of the Facebook login-route request as a string.
 */
package com.ay.sdk.listener;

public interface GetFbWayListenner {
    void onSuccess(String jsonData);
    void onFail(String jsonData);
}
