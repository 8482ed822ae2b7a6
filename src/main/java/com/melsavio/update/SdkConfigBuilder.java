/*
 * Collects configuration values. The constructor keeps only the application context and starts an
 * empty extras map, which SdkConfig keeps by reference. build publishes a new shared SdkConfig.
 */
package com.melsavio.update;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class SdkConfigBuilder {
    Context context;  // nonnull
    public String baseUrl;
    public String apiKey;
    public String aesKey;
    Map extras;  // nonnull

    public SdkConfigBuilder(Context context) {
        this.context = context.getApplicationContext();
        this.extras = new HashMap();
    }

    public final SdkConfig build() {
        SdkConfig.instance = new SdkConfig(this);
        return SdkConfig.instance;
    }
}
