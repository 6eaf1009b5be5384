/*
 * Callback with a single payment success notification that carries no result data.
 */
package com.ay.sdk.listener;

/**
 * 支付结果回调
 */

public interface IPayListener {
    void onSuccess();
}
