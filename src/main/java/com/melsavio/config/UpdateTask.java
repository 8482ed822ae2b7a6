package com.melsavio.config;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.melsavio.update.ApiClient;
import com.melsavio.update.ApiResponse;
import com.melsavio.update.RequestParams;

/**
 * 负责执行在线更新等操作的执行类。
 */
final class UpdateTask implements Runnable {

    final ConfigManager manager;

    UpdateTask(ConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Runs on the background thread, so listeners are called there too.
        Context context = manager.context;
        List keys = ConfigManager.keyList;
        ConfigEntry[] results = null;

        if (keys != null) {
            KeysRequestBuilder builder = new KeysRequestBuilder(keys);
            RequestParams params = new RequestParams();
            params.path = "/v1/app/config";
            params.body = builder.buildJson(context).getBytes();
            ApiResponse response = ApiClient.execute(params);
            results = ConfigParser.parseConfigs(response);
        }

        // Null results, from no response, malformed JSON or a version that is not a number, leave
        // the last update time unchanged, so the next refresh retries. Any parsed response, even an
        // empty array, records the time.
        if (results != null) {
            manager.writeLastUpdate(System.currentTimeMillis());
            int n = results.length;
            for (int i = 0; i < n; i++) {
                ConfigEntry entry = results[i];
                final String name = entry.name;
                if (manager.listeners == null) {
                    continue;
                }
                final ArrayList listeners = (ArrayList) manager.listeners.get(name);
                if (listeners != null) {
                    for (ConfigListener listener : (ArrayList<ConfigListener>) listeners) {
                        listener.onConfigUpdated(name, entry.version, entry.path);
                    }
                }
            }
        }
        // Cleared whether or not results came back, letting the next refresh queue another task.
        manager.updating.set(false);
    }
}
