/*
 * In-memory replacement for the Tencent IM SDK (its server cannot be had here); see README.
 */
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
