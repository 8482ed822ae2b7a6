/*
 * Background worker for CrashUploadService that takes a snapshot of the pending file list under
 * its lock and clears it, then packs and sends that snapshot outside the lock. Afterwards it
 * rescans under the lock: if new files appeared it starts another upload, otherwise it sends empty
 * message 1 to the service handler.
 */
package com.melsavio.statistics.crashhandler;

final class CrashUploadThread extends Thread {
    final CrashUploadService service;

    CrashUploadThread(CrashUploadService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        String[] files;
        synchronized (this.service.pendingFiles) {
            files = new String[this.service.pendingFiles.size()];
            this.service.pendingFiles.toArray(files);
            this.service.pendingFiles.clear();
        }

        this.service.packLogs(files);
        this.service.sendLogs(files);
        synchronized (this.service.pendingFiles) {
            this.service.rescan();
            if (!this.service.pendingFiles.isEmpty()) {
                this.service.startUpload();
            } else {
                this.service.handler.sendEmptyMessage(1);
            }
        }
    }
}
