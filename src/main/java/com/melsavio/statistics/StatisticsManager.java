package com.melsavio.statistics;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import com.melsavio.update.ApiResponse;
import com.melsavio.update.BackgroundThread;
import com.melsavio.utils.device.DeviceUtils;

/**
 * Statistics service: selects the stats store and uploads its collected events in the background.
 */
public final class StatisticsManager {

  /**
   * Set while an UploadTask is queued or running, and cleared by the task, so only one upload is
   * in flight.
   */
  final AtomicBoolean uploading = new AtomicBoolean(false);
  private static volatile StatisticsManager instance = null;
  private static Object lock = new Object();
  private static volatile ProviderStatsStore providerStore = null;
  private static volatile FileStatsStore fileStore = null;

  /**
   * Only the context from the first call is used; later calls get the same instance whatever
   * context they pass.
   */
  public static StatisticsManager getInstance(Context ctx) {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new StatisticsManager(ctx);
        }
      }
    }
    return instance;
  }

  /**
   * Get the stats version of underlying system content provider statistics store.
   *
   * @return provider stats store version or 0 if not installed, -1 for query error
   */
  private static int queryVersion(Context ctx) {
    // The provider's non-positive versions become 0 and any exception gives -1. A null cursor
    // leaves 0.
    int version = 0;
    try {
      ContentResolver resolver = ctx.getContentResolver();
      Uri uri = Uri.parse("content://com.melsavio.provider.statistics/get_version");
      Cursor cursor = resolver.query(uri, null, null, null, null);
      if (cursor != null) {
        try {
          cursor.moveToFirst();
          version = cursor.getInt(0);
        } finally {
          cursor.close();
        }
        if (version <= 0) {
          version = 0;
        }
      }
    } catch (Exception e) {
      version = -1;
    }
    return version;
  }

  /**
   * Determine if the content provider is installed or not.
   *
   * @return true if the CZStatistics content provider is installed, or false if not.
   */
  private static boolean isProviderInstalled(Context context) {
    PackageManager pm = context.getPackageManager();
    ComponentName providerName = new ComponentName("com.melsavio.provider.statistics",
        "com.melsavio.provider.statistics.CZStatisticsProvider");
    try {
      // Checks only that the provider component is registered; it is not queried here.
      ProviderInfo pi = pm.getProviderInfo(providerName, 0);
      return pi != null;
    } catch (PackageManager.NameNotFoundException ignored) {
    }
    return false;
  }

  /**
   * Select the store for your scenario.
   *
   * @param store will be selected according to the kind of store you specified:
   *     <p><b>1 (default value):</b> the system provider-based store if a supported system
   *     content provider is installed, otherwise the file-based store.</p>
   *
   *     <p><b>2:</b> System provider-based store only, or null if the provider is not
   *     installed.</p>
   *
   *     <p><b>3:</b> The file-based store.</p>
   * @return selected store
   */
  public static StatsStore selectStore(Context context, int store) {
    StatsStore selected = null;
    // Out-of-range kinds fall back to 1.
    if (store <= 0 || store > 3) {
      store = 1;
    }
    switch (store) {
      case 1:
        // Kind 1 needs a positive version, so both 0 and -1 from queryVersion choose the file
        // store. Kind 2 checks installation only.
        if (isProviderInstalled(context) && queryVersion(context) > 0) {
          selected = getProviderStore(context);
        } else {
          selected = getFileStore(context);
        }
        break;
      case 2:
        if (isProviderInstalled(context)) {
          selected = getProviderStore(context);
        }
        break;
      case 3:
        selected = getFileStore(context);
        break;
    }
    return selected;
  }

  /**
   * Each store is created once and shared by all callers.
   */
  private static StatsStore getFileStore(Context context) {
    if (fileStore == null) {
      synchronized (lock) {
        if (fileStore == null) {
          fileStore = new FileStatsStore(context);
        }
      }
    }
    return fileStore;
  }

  private static StatsStore getProviderStore(Context context) {
    if (providerStore == null) {
      synchronized (lock) {
        if (providerStore == null) {
          providerStore = new ProviderStatsStore(context);
        }
      }
    }
    return providerStore;
  }

  final Context appContext;
  private final boolean isSystemApp;

  private StatisticsManager(Context context) {
    appContext = context.getApplicationContext();
    // Only a process whose package name is "android" uses the provider store, while it is
    // installed. Every other app, and that process without the provider, uses the file store.
    isSystemApp = "android".equals(context.getPackageName());
  }

  private long lastUploadTime = -1;

  private synchronized long getLastUploadTime() {
    // Cached after the first positive value. While the value is non-positive, the store is asked
    // again on each call.
    if (lastUploadTime <= 0) {
      lastUploadTime = getStore().getLastTime();
    }
    return lastUploadTime;
  }

  /**
   * Updates both the cache and the store, so later calls see the new time without a store read.
   */
  synchronized void setLastUploadTime(long time) {
    lastUploadTime = time;
    getStore().setLastTime(time);
  }

  /**
   * Starts an upload in the background if none was done yet, more than 8 hours have passed since
   * the last one, or an upload is forced.
   */
  public final void scheduleUpload() {
    if (!uploading.get() && appContext != null) {
      boolean shouldUpload;
      long lastTime = getLastUploadTime();
      // A negative time means never uploaded, so upload at once.
      if (lastTime < 0) {
        shouldUpload = true;
      } else {
        long now = System.currentTimeMillis();
        // A forced upload, or a stored time later than now, also uploads. Otherwise an upload
        // needs more than 28800000 ms (8 h) since the last one.
        if (!DeviceUtils.shouldForceUpload(appContext) && now >= lastTime) {
          long interval = now - lastTime;
          shouldUpload = (interval > 28800000);
        } else {
          shouldUpload = true;
        }
      }
      // compareAndSet ensures that only one of several callers that passed the earlier check posts
      // a task.
      if (shouldUpload && uploading.compareAndSet(false, true)) {
        // upload in sufficient condition
        BackgroundThread.getHandler().post(new UploadTask(this));
      }
    }
  }

  static boolean isUploadSuccess(ApiResponse response) {
    if (response != null) {
      // The body is decoded with the platform default charset. A null response, an unparsable body
      // or a missing "success" all count as failure.
      String raw = new String(response.body);
      try {
        JSONObject resp = new JSONObject(raw);
        return resp.getBoolean("success");
      } catch (Exception ignored) {
      }
    }
    return false;
  }

  final StatsStore getStore() {
    return isSystemApp && isProviderInstalled(appContext) ? selectStore(appContext, 2)
        : selectStore(appContext, 3);
  }
}
