/*
 * Callback that receives each saved config's name, version and file path.
 */
package com.melsavio.config;

/**
 * 在线参数更新的回调接口。
 *
 */
public interface ConfigListener {
    void onConfigUpdated(String name, int version, String path);
}
