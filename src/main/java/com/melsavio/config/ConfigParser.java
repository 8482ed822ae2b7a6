/*
 * Turns the update response into saved config files. Each array element with a non-empty value is
 * written to storageDir as name_#_version.config after older files for that name are deleted, and
 * the saved entries are returned for the listener callbacks.
 */
package com.melsavio.config;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melsavio.update.ApiResponse;
import com.melsavio.utils.file.FileUtils;

public final class ConfigParser {

    /**
     * 解析更新回来的数据，并存储到本地。
     */
    static ConfigEntry[] parseConfigs(ApiResponse response) {
        // Returns null for no response, malformed JSON or a version that is not a number, and an
        // array of only the saved entries otherwise. Entries with an empty value are skipped and keep their old file.
        if (response != null) {
            try {
                final ArrayList entries = new ArrayList();
                // new String(byte[]) decodes the body with the platform default charset.
                final JSONArray array = new JSONArray(new String(response.body));
                final int n = array.length();
                for (int i = 0; i < n; i++) {
                    final JSONObject o = array.getJSONObject(i);
                    // A missing name throws JSONException, which discards the whole result as
                    // null, though files written for earlier elements stay on disk.
                    final String name = o.getString("name");
                    final String value = o.optString("value");
                    if (TextUtils.isEmpty(value)) continue;
                    final ConfigEntry entry = new ConfigEntry(name);
                    // A non-numeric version aborts the whole parse in the same way, through
                    // NumberFormatException.
                    entry.version = Integer.valueOf(o.getString("version"));
                    final byte[] data = value.getBytes();
                    final File sd = new File(ConfigManager.storageDir);
                    // A freshly created directory holds nothing to delete; otherwise every file
                    // for this name is removed first, so only one version stays.
                    if(!sd.exists()){
                        sd.mkdirs();
                    }else{
                        ConfigEntry.deleteAll(entry.name);
                    }
                    // A new entry's path is always empty, so it is always built here, e.g. name
                    // ads with version 3 gives storageDir + ads_#_3.config.
                    if(TextUtils.isEmpty(entry.path)){
                        entry.path = ConfigManager.storageDir + entry.name + "_#_" + entry.version + ".config";
                    }
                    final File target = new File(entry.path);
                    // A name with parts such as ../ could resolve outside storageDir; such entries
                    // are skipped and not returned, after their prefix files were already deleted.
                    if (!isInStorageDir(sd, target)) continue;
                    FileUtils.writeBytes(data, target);
                    entries.add(entry);
                }
                ConfigEntry[] result = new ConfigEntry[entries.size()];
                entries.toArray(result);
                return result;
            } catch (JSONException | NumberFormatException e) {

            }
        }
        return null;
    }

    /**
     * Compares canonical paths, so .. and symlinks are resolved. The appended separator keeps a
     * sibling such as /data/files2/x from matching /data/files. An IOException counts as outside.
     */
    private static boolean isInStorageDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

}
