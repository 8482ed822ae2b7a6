package com.melsavio.config;

/**
 * ConfigManager的参数配置类（占位符，暂无实际功能）。
 *
 */

public final class ConfigOptions {

    /**
     * Has no fields; newOptions just returns a fresh instance.
     */
    public ConfigOptions() {
    }
}
