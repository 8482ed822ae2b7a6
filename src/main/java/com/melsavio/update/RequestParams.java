/*
 * Per-call settings for execute: null fields fall back to SdkConfig, and encryption defaults on.
 */
package com.melsavio.update;

import java.util.Map;

public final class RequestParams {
    public String path = null;
    public byte[] body = null;
    public String baseUrl = null;
    public String apiKey = null;
    public String aesKey = null;
    public Map headers = null;
    public boolean encrypted = true;
}
