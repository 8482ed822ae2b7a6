/*
 * Turns a write result into the tab's saved state. On success it hands path, closeTab and isSaf to
 * EditorFileManager.renameFile; on failure it calls saveFailed. requestCode is stored but not read
 * here.
 */
package com.melsavio.texteditor.widget;

 final class SaveDoneCallback implements ResultCallback {
    final EditorFileManager fileManager;
    final boolean closeTab;
    final int requestCode;
    final String path;
    final boolean isSaf;

    SaveDoneCallback(EditorFileManager fileManager, int requestCode,
        boolean closeTab, String path, boolean isSaf) {
        this.fileManager = fileManager;
        this.requestCode = requestCode;
        this.closeTab = closeTab;
        this.path = path;
        this.isSaf = isSaf;
    }

    @Override
    public final void onResult(boolean success) {
        if (!success) {
            fileManager.saveFailed(closeTab);
            return;
        }
        EditorFileManager.renameFile(fileManager, path, closeTab, isSaf);
    }
}
