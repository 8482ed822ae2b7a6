/*
 * Holds the fields of one release. fromJson fills a new instance through read, which PatchInfo
 * reuses before adding its own keys, and toJson writes the same five keys back.
 */
package com.melsavio.appupdate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One release as the server describes it. fromJson and toJson use the same key names.
 */
public class UpdateInfo {

    public String description;
    public String versionName;
    public String downloadUrl;
    public int versionCode;
    public long size;

    public static UpdateInfo fromJson(JSONObject json) throws JSONException {
        UpdateInfo info = new UpdateInfo();
        info.read(json);
        return info;
    }

    /**
     * versionName, downloadUrl and versionCode are required and throw JSONException when absent;
     * description falls back to an empty string and size to 0.
     */
    void read(JSONObject json) throws JSONException {
        description = json.optString("description");
        versionName = json.getString("versionName");
        downloadUrl = json.getString("downloadUrl");
        versionCode = json.getInt("versionCode");
        size = json.optLong("size");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("description", description);
        json.put("versionName", versionName);
        json.put("downloadUrl", downloadUrl);
        json.put("versionCode", versionCode);
        json.put("size", size);
        return json;
    }
}
