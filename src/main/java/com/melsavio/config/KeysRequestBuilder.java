/*
 * Adds to the device request a keys object that maps each listed name to the highest version
 * known, taking the larger of the stored file's version and ConfigManager's table value.
 */
package com.melsavio.config;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.melsavio.update.DeviceInfoCollector;

final class KeysRequestBuilder extends DeviceInfoCollector {
    final List keys;
    KeysRequestBuilder(List keys){
        this.keys = keys;
    }

    /**
     * 只需要返回本地所有在使用的配置项目的名称和版本号
     */
    @Override
    protected final void fillExtras(JSONObject o) {
        try {
            JSONObject entries = new JSONObject();
            for (String key : (List<String>) keys) {
                ConfigEntry entry = ConfigEntry.find(key);
                int version = ConfigManager.getInstance().getVersion(key);
                // E.g. a stored file at 5 and a table value of 3 sends 5; with no stored file, the
                // table value is sent, or 0 if the name is unknown.
                if (entry != null) version = Math.max(entry.version, version);
                entries.put(key, version);
            }
            o.put("keys", entries);
        } catch (JSONException e) {

        }
    }
}
