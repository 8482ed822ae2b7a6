package com.melsavio.appupdate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A delta release: the patch and the installed apk it applies to, each with its MD5.
 */
public class PatchInfo extends UpdateInfo {

    public String patchMd5;
    public String baseMd5;

    public static PatchInfo parse(JSONObject json) throws JSONException {
        PatchInfo info = new PatchInfo();
        info.read(json);
        info.patchMd5 = json.getString("patchMd5");
        info.baseMd5 = json.getString("baseMd5");
        return info;
    }
}
