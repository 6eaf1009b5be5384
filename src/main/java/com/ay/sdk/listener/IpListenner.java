/*
 * Single callback reporting the result as a boolean success flag.
 */
package com.ay.sdk.listener;

public interface IpListenner {
    void onSuccess(boolean isSuccess);
}
