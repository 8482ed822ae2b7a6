/*
 * A StatsStore that forwards each operation to a system content provider through the
 * ContentResolver, using one URI path per operation: add_stats, read_all, delete_all, read_time
 * and store_time. Events are tagged with an "sid" value from a system property when one is set.
 * Failures in read, reset and getLastTime are logged and turned into null, false or -1.
 */
package com.melsavio.statistics;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.melsavio.utils.common.ReflectUtils;

/**
 * A content provider based stats store, do not use this class directly, use selectStore(1) or
 * selectStore(2) method instead.
 */
public final class ProviderStatsStore extends BaseStatsStore {

  public ProviderStatsStore(Context ctx) {
    super(ctx);
  }

  @Override
  protected final StatsEvent createEvent(String category, String action, String name, float value) {
    // The base event is built first, then the property is read by reflection on
    // android.os.SystemProperties; any exception or an empty value leaves the event without "sid".
    StatsEvent event = super.createEvent(category, action, name, value);
    try {
      String sid = (String) ReflectUtils.invokeStatic("android.os.SystemProperties", "get",
          new Object[]{"persist.sys.phoenix.sid"});
      if (!TextUtils.isEmpty(sid)) {
        event.put("sid", sid);
      }
    } catch (Exception ignored) {
    }
    return event;
  }

  @Override
  final void persist(String events) {
    // Empty batches are skipped, so the provider never receives an insert with no data.
    if (!TextUtils.isEmpty(events)) {
      ContentResolver resolver = context.getContentResolver();
      Uri uri = Uri.parse("content://com.melsavio.provider.statistics/add_stats");
      ContentValues cv = new ContentValues();
      cv.put("data", events);
      resolver.insert(uri, cv);
    }
  }

  @Override
  public final String read() {
    try {
      ContentResolver resolver = context.getContentResolver();
      Uri uri = Uri.parse("content://com.melsavio.provider.statistics/read_all");
      // The whole log is taken from the first column of the first row; a null cursor gives null.
      Cursor cursor = resolver.query(uri, null, null, null, null);
      if (cursor != null) {
        try {
          cursor.moveToFirst();
          return cursor.getString(0);
        } finally {
          cursor.close();
        }
      }
    } catch (Exception e) {
      Log.e("CZStatisticsManager", "Error reading stats for system provider", e);
    }
    return null;
  }

  @Override
  public final boolean reset() {
    boolean success = false;
    try {
      ContentResolver resolver = context.getContentResolver();
      Uri uri = Uri.parse("content://com.melsavio.provider.statistics/delete_all");
      // Success means the provider reported at least one deleted row, so an already empty store
      // reports false.
      success = (resolver.delete(uri, null, null) != 0);
    } catch (Exception e) {
      Log.e("CZStatisticsManager", "Error deleting stats for system provider", e);
    }
    return success;
  }

  @Override
  public final long getLastTime() {
    try {
      ContentResolver resolver = context.getContentResolver();
      Uri uri = Uri.parse("content://com.melsavio.provider.statistics/read_time");
      // A null cursor or any error yields -1, which StatsStore defines as never uploaded, so
      // scheduleUpload treats the upload as due.
      Cursor cursor = resolver.query(uri, null, null, null, null);
      if (cursor != null) {
        try {
          cursor.moveToFirst();
          return cursor.getLong(0);
        } finally {
          cursor.close();
        }
      }
    } catch (Exception e) {
      Log.e("CZStatisticsManager",
          "Error reading last upload time for system provider", e);
    }
    return -1;
  }

  @Override
  public final void setLastTime(long lastTime) {
    // Values of zero or less are not sent, so this call cannot clear the stored time.
    if (lastTime > 0) {
      ContentResolver resolver = context.getContentResolver();
      Uri uri = Uri.parse("content://com.melsavio.provider.statistics/store_time");
      ContentValues cv = new ContentValues();
      cv.put("time", lastTime);
      resolver.update(uri, cv, null, null);
    }
  }

}
