/*
 * Holds the bookkeeping for one app-update download (its download reference, whether it is a
 * delta, start time, update info and version code) and converts it to and from JSON. load reads a
 * record file, and toJson writes the same keys, so the two must stay in step. The is_delta flag
 * decides whether the nested info is read back as a PatchInfo or as a plain UpdateInfo.
 */
package com.melsavio.appupdate;

import android.util.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import com.melsavio.utils.file.FileUtils;

public class DownloadRecord {

  private static final String TAG = DownloadRecord.class.getSimpleName();
  public final long downloadRef;
  public final boolean isDelta;
  public final long startTime;
  public final UpdateInfo updateInfo;
  public final int versionCode;

  public DownloadRecord(long downloadRef, boolean isDelta, long startTime,
      UpdateInfo updateInfo, int versionCode) {
    this.downloadRef = downloadRef;
    this.isDelta = isDelta;
    this.startTime = startTime;
    this.updateInfo = updateInfo;
    this.versionCode = versionCode;
  }

  /**
   * Returns null when recordFile is null or on any failure, such as an unreadable file, malformed
   * JSON or a missing key, after logging it; callers must treat null as no usable record.
   */
  public static DownloadRecord load(File recordFile) {
    try {
      if (recordFile != null) {
        String data = FileUtils.readString(recordFile);
        JSONObject json = new JSONObject(data);
        long downloadRef = json.getLong("download_ref");
        boolean isDelta = json.getBoolean("is_delta");
        long startTime = json.getLong("start_time");
        JSONObject infoJson = json.getJSONObject("update_info");
        // is_delta must be read before update_info because it picks the parser, so a delta
        // record's info comes back as a PatchInfo.
        UpdateInfo updateInfo = isDelta ? PatchInfo.parse(infoJson)
            : UpdateInfo.fromJson(
                infoJson);
        int versionCode = json.getInt("version_code");
        return new DownloadRecord(downloadRef, isDelta, startTime, updateInfo, versionCode);
      }
    } catch (Exception e) {
      Log.e(TAG, "Error loading from file: " + recordFile.getAbsolutePath(), e);
    }
    return null;
  }

  /**
   * Returns null if any put fails, so a caller saving the result has to check for that;
   * update_info is nested as its own object so load can parse it back.
   */
  public final JSONObject toJson() {
    JSONObject json = new JSONObject();
    try {
      json.put("download_ref", downloadRef);
      json.put("is_delta", isDelta);
      json.put("start_time", startTime);
      json.put("update_info", updateInfo.toJson());
      json.put("version_code", versionCode);
    } catch (JSONException e) {
      Log.e(TAG, "Error to Json Object:", e);
      json = null;
    }
    return json;
  }

}
