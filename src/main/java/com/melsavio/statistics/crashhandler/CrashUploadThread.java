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

        CrashUploadService.access$100(this.service, files);
        CrashUploadService.access$200(this.service, files);
        synchronized (this.service.pendingFiles) {
            CrashUploadService.access$300(this.service);
            if (!this.service.pendingFiles.isEmpty()) {
                this.service.startUpload();
            } else {
                this.service.handler.sendEmptyMessage(1);
            }
        }
    }
}
