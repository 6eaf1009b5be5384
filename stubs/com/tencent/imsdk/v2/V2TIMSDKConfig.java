/*
 * In-memory replacement for the Tencent IM SDK (its server cannot be had here); see README.
 */
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
    /**
     * Stored but never read.
     */
    int logLevel;

    public void setLogLevel(int level) {
        logLevel = level;
    }
}
