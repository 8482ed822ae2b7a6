/*
 * Holds the process-wide configuration that SdkConfigBuilder.build stores in the volatile static
 * instance. getInstance throws IllegalStateException until the first build, and each later build
 * replaces the instance. ApiClient and DeviceInfoCollector read baseUrl, apiKey, aesKey and extras
 * from it.
 */
package com.melsavio.update;

import android.content.Context;

import java.util.Map;

public final class SdkConfig {
    static volatile SdkConfig instance;
    final String baseUrl;
    final String apiKey;
    final String aesKey;
    final Map extras;
    public final Context context;
    public static SdkConfigBuilder builder(Context context) {
        return new SdkConfigBuilder(context);
    }

    public static SdkConfig getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ExampleSdk is not initialized.");
        } else {
            return instance;
        }
    }

    SdkConfig(SdkConfigBuilder ccb) {
        this.baseUrl = ccb.baseUrl;
        this.apiKey = ccb.apiKey;
        this.aesKey = ccb.aesKey;
        this.context = ccb.context;
        this.extras = ccb.extras;
    }
}
