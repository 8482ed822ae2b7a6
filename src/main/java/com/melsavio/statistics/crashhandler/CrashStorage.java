package com.melsavio.statistics.crashhandler;

import android.content.Context;

import java.io.File;

/**
 * The folder of crash logs, shared by the app's processes.
 */
final class CrashStorage {
    static String getCrashDir(Context context) {
        File dir = new File(context.getFilesDir(), "crash");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }

        return dir.getAbsolutePath();
    }
}
