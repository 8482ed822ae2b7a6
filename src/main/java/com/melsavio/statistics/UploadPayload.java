/*
 * Adds the collected events under the key "actions" of the upload payload, parsing the JSON array
 * text UploadTask builds. If that text does not parse, the field is left out and an error is
 * logged.
 */
package com.melsavio.statistics;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import com.melsavio.update.DeviceInfoCollector;

final class UploadPayload extends DeviceInfoCollector {

  final UploadTask task;
  final String actionsJson;

  UploadPayload(UploadTask task, String actionsJson) {
    this.task = task;
    this.actionsJson = actionsJson;
  }

  @Override
  protected final void fillExtras(JSONObject payload) {
    try {
      payload.put("actions", new JSONArray(actionsJson));
    } catch (Exception e) {
      Log.e("StatisticsManager", "Error conposing upload data!", e);
    }
  }
}
