/*
 * Runs once per scheduled upload on the background thread: it reads the store, turns its
 * comma-terminated log into a JSON array, and posts it with device info to "/v1/track". On success
 * it records the time and clears the store.
 */
package com.melsavio.statistics;

import android.text.TextUtils;

import com.melsavio.update.ApiClient;
import com.melsavio.update.ApiResponse;
import com.melsavio.update.RequestParams;

final class UploadTask implements Runnable {

  final StatisticsManager manager;

  UploadTask(StatisticsManager manager) {
    this.manager = manager;
  }

  @Override
  public void run() {
    StatsStore store = manager.getStore();
    String log = store.read();
    if (!TextUtils.isEmpty(log) && log.endsWith(",")) {
      // remove last ',' and wrap the events into a JSON array
      log = "[" + log.substring(0, log.length() - 1) + "]";
      // For example, "{a},{b}," has become "[{a},{b}]" at this point.
      String content = new UploadPayload(this, log).buildJson(manager.appContext);

      RequestParams params = new RequestParams();
      params.path = "/v1/track";
      params.body = content.getBytes();
      ApiResponse response = ApiClient.execute(params);
      if (StatisticsManager.isUploadSuccess(response)) {
        // update upload time and then delete the uploaded data
        manager.setLastUploadTime(System.currentTimeMillis());
        store.reset();
      }
    }
    // Cleared on every path that returns normally, whether the upload was skipped, failed or
    // succeeded, so scheduleUpload can post the next task.
    manager.uploading.set(false);
  }
}
