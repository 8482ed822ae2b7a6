/*
 * Exits the process with status 1 only when no CrashDetectedActivity is counted as active and no
 * upload is running.
 */
package com.melsavio.statistics.crashhandler;

final class ExitCheckTask implements Runnable {
    @Override
    public final void run() {
        if (CrashDetectedActivity.activeCount <= 0 && !CrashUploadService.isUploading) {
            System.exit(1);
        }

    }
}
