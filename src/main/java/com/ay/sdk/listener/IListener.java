package com.ay.sdk.listener;

/**
 * 公共接口
 */
public interface IListener {
}
