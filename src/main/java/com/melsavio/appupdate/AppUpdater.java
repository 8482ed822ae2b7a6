/*
 * Checks for a newer release in two hops. check() sends the device description to the update
 * endpoint on a background handler, then passes the reply to onResponse on the main looper.
 * onResponse reports the outcome to the listener. Unless an automatic check finds the version the
 * user chose to ignore, it keeps the release in pending and opens NewUpdateDetectedActivity. The
 * dialog's answer comes back through notifyResult, which uses up pending and then stores the
 * ignored version, installs a finished download, or enqueues a DownloadManager download and
 * records it in a JSON file. downloadedUri reads that record to tell whether the apk for a release
 * already finished downloading.
 */
package com.melsavio.appupdate;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;

import org.json.JSONObject;

import com.melsavio.update.ApiClient;
import com.melsavio.update.ApiResponse;
import com.melsavio.update.BackgroundThread;
import com.melsavio.update.DeviceInfoCollector;
import com.melsavio.update.PrefsStore;
import com.melsavio.update.RequestParams;
import com.melsavio.utils.file.FileUtils;

/**
 * Asks the server for a newer release, shows NewUpdateDetectedActivity for it and downloads it
 * through DownloadManager when the user agrees.
 */
public final class AppUpdater {

    public static final String TAG = "AppUpdater";
    static final String PATH = "/v1/app/update";
    /**
     * Preference key holding the ignored versionCode as a string; only automatic checks consult
     * it.
     */
    private static final String KEY_IGNORED_VERSION = "app_update_ignored_version_code";
    /**
     * Process-wide instance, created lazily under the class lock in getInstance.
     */
    private static AppUpdater instance;

    /**
     * Application context, so the singleton never holds on to an Activity.
     */
    private final Context context;
    /**
     * Posts results back onto the main thread, where the listener and the startActivity calls run.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UpdateListener listener;
    /** The release shown in the dialog, until the user chooses. */
    private UpdateInfo pending;

    private AppUpdater(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; the argument of later calls is ignored.
     */
    public static synchronized AppUpdater getInstance(Context context) {
        if (instance == null) {
            instance = new AppUpdater(context);
        }
        return instance;
    }

    /**
     * A single listener slot; a new call replaces the previous listener, and null silences all
     * callbacks.
     */
    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * The listener, when set, hears every outcome. A manual check offers any newer release; an
     * automatic one only a release the user did not turn down for good.
     */
    public void check(final boolean manual) {
        // The blocking ApiClient call runs on the shared background handler, and its reply is
        // reposted to the main looper, so onResponse always runs on the main thread.
        BackgroundThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                params.path = PATH;
                // The body is the device description JSON, encoded with the platform default
                // charset by getBytes().
                params.body = new DeviceInfoCollector().buildJson(context).getBytes();
                final ApiResponse response = ApiClient.execute(params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResponse(response, manual);
                    }
                });
            }
        });
    }

    void onResponse(ApiResponse response, boolean manual) {
        UpdateInfo info = null;
        try {
            // A missing response or any status other than 200 is turned into an exception, so it
            // takes the same path as a JSON parse failure.
            if (response == null || response.statusCode != 200) {
                throw new IllegalStateException("no reply");
            }
            // When the reply's update flag is absent or false, info stays null and the check is
            // reported as up to date.
            JSONObject json = new JSONObject(new String(response.body, "UTF-8"));
            if (json.optBoolean("update")) {
                info = UpdateInfo.fromJson(json.getJSONObject("release"));
            }
        } catch (Exception e) {
            Log.d(TAG, "update check failed", e);
            if (listener != null) {
                // The error code is -1 when there was no response at all, otherwise the HTTP
                // status; a reply with status 200 whose body failed to parse reports 200.
                listener.onError(response == null ? -1 : response.statusCode,
                        context.getString(UpdateStringRes.app_update_error_network));
            }
            return;
        }
        if (info == null) {
            if (listener != null) {
                listener.onAlreadyUpToDate(
                        context.getString(UpdateStringRes.app_update_already_up_to_date));
            }
            return;
        }
        // The listener hears about the release even when the dialog is suppressed just below.
        if (listener != null) {
            listener.onUpdateFound(info);
        }
        // The ignored version is compared as text, so versionCode 42 matches the stored string
        // "42"; manual checks skip this test.
        if (!manual && String.valueOf(info.versionCode).equals(
                PrefsStore.getString(context, KEY_IGNORED_VERSION, null))) {
            return;
        }
        // Kept for notifyResult; a second dialog opened before the user answers overwrites it.
        pending = info;
        Intent intent = new Intent(context, NewUpdateDetectedActivity.class);
        // Required because the context is the application context, not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("app_update_version_name", info.versionName);
        intent.putExtra("app_update_download_size", info.size);
        // Tells the dialog whether the apk for this versionCode has already finished downloading.
        intent.putExtra("app_update_file_already_downloaded", downloadedUri(info) != null);
        intent.putExtra("app_update_update_description", info.description);
        intent.putExtra("app_update_is_delta_update", false);
        context.startActivity(intent);
    }

    /**
     * The user's choice in the dialog: 1 update now, 2 not now, 3 never for this version.
     */
    public void notifyResult(int choice, Bundle extras) {
        // pending is taken and cleared first, so a repeated or late answer with nothing pending
        // does nothing.
        UpdateInfo info = pending;
        pending = null;
        if (info == null) {
            return;
        }
        // Choice 2 matches neither branch, so it only clears pending.
        if (choice == 3) {
            PrefsStore.putString(context, KEY_IGNORED_VERSION, String.valueOf(info.versionCode));
        } else if (choice == 1) {
            Uri downloaded = downloadedUri(info);
            // A finished download of the same versionCode is installed directly instead of being
            // fetched again.
            if (downloaded != null) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(downloaded, "application/vnd.android.package-archive");
                // The installer gets read access to the DownloadManager content URI through the
                // grant flag.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(install);
                return;
            }
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(info.downloadUrl));
            request.setTitle(info.versionName);
            request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            long ref = dm.enqueue(request);
            // The record pairs the DownloadManager id with the versionCode, so downloadedUri can
            // later look up this download by id.
            DownloadRecord record = new DownloadRecord(ref, false, System.currentTimeMillis(), info,
                    info.versionCode);
            FileUtils.writeString(record.toJson().toString(), recordFile());
        }
    }

    /**
     * One fixed file name, written by notifyResult and read by downloadedUri.
     */
    File recordFile() {
        return new File(context.getFilesDir(), "app_update_record.json");
    }

    /**
     * The finished download of this release, or null.
     */
    private Uri downloadedUri(UpdateInfo info) {
        File file = recordFile();
        DownloadRecord record = file.exists() ? DownloadRecord.load(file) : null;
        // No record, or a record for a different versionCode, means there is no usable download.
        if (record == null || record.versionCode != info.versionCode) {
            return null;
        }
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = dm.query(new DownloadManager.Query().setFilterById(record.downloadRef));
        try {
            // Only a download whose status is successful counts; pending, running or failed
            // downloads yield null.
            if (c != null && c.moveToFirst() && c.getInt(c.getColumnIndex(
                    DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                return dm.getUriForDownloadedFile(record.downloadRef);
            }
        } finally {
            // The cursor is closed on every path, including the early return from inside the try.
            if (c != null) {
                c.close();
            }
        }
        return null;
    }
}
