package com.melsavio.statistics.crashhandler;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.melsavio.update.ApiClient;
import com.melsavio.update.ApiResponse;
import com.melsavio.update.RequestParams;
import com.melsavio.utils.file.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * Packs the crash logs and sends them to the server, in the crash process. Logs that cannot be
 * sent stay in the crash folder for the next start.
 */
public final class CrashUploadService extends Service implements Handler.Callback {
    static volatile boolean isUploading = false;
    final ArrayList<String> pendingFiles = new ArrayList<String>();
    final Handler handler = new Handler(Looper.getMainLooper(), this);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (this.pendingFiles) {
            if (!isUploading) {
                addFiles(new TextLogFilter(this));
                addFiles(new BinaryLogFilter(this));
                startUpload();
            }
        }

        return START_NOT_STICKY;
    }

    final void startUpload() {
        isUploading = true;
        new CrashUploadThread(this).start();
    }

    @Override
    public final boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            isUploading = false;
            stopSelf();
            CrashHandler.scheduleExitCheck();
        }

        return true;
    }

    private void addFiles(FilenameFilter filter) {
        String dir = CrashStorage.getCrashDir(this);
        String[] names = dir == null ? null : new File(dir).list(filter);
        if (names != null) {
            for (String name : names) {
                String path = dir + File.separator + name;
                if (!this.pendingFiles.contains(path)) {
                    this.pendingFiles.add(path);
                }
            }
        }
    }

    /**
     * Packs each text log (gzip, then AES) into a crash_binary_ file beside it and puts the packed
     * file's path in its place. A log that cannot be packed is dropped, so the rescan does not
     * pick it up again.
     */
    void packLogs(String[] files) {
        for (int i = 0; i < files.length; i++) {
            File file = new File(files[i]);
            if (!file.getName().startsWith("crash_text_")) {
                continue;
            }

            File packed = new File(file.getParent(), "crash_binary_" + file.getName().substring("crash_text_".length()));
            try {
                if (FileUtils.writeBytes(CrashUtils.encryptAes(this, CrashUtils.gzipFile(file)), packed)) {
                    files[i] = packed.getAbsolutePath();
                }
            } catch (Exception e) {
                Log.w("CrashUploadService", "cannot pack " + file, e);
            }
            file.delete();
        }
    }

    /**
     * Sends each packed file; a file the server took is removed.
     */
    void sendLogs(String[] files) {
        for (String path : files) {
            File file = new File(path);
            byte[] data = file.getName().startsWith("crash_binary_") ? FileUtils.readBytes(file) : null;
            if (data == null) {
                continue;
            }

            RequestParams params = new RequestParams();
            params.path = "/v1/crash";
            params.body = data;
            ApiResponse response = ApiClient.execute(params);
            if (response != null && response.statusCode == 200) {
                file.delete();
            }
        }
    }

    /**
     * Takes up the text logs written while this round ran.
     */
    void rescan() {
        addFiles(new TextLogFilter(this));
    }
}
