/*
 * Like SaveDoneCallback, but success also requires a file to exist at path on the local file
 * system. That check runs for SAF saves too, and a missing file is reported through saveFailed.
 */
package com.melsavio.texteditor.widget;

import java.io.File;

 final class SaveFileCallback implements ResultCallback {
    final EditorFileManager fileManager;
    final boolean closeTab;
    final int requestCode;
    final boolean isSaf;
    final String path;

    SaveFileCallback(EditorFileManager fileManager, final String path,
        final int requestCode, final boolean closeTab, boolean isSaf) {
        this.fileManager = fileManager;
        this.path = path;
        this.requestCode = requestCode;
        this.closeTab = closeTab;
        this.isSaf = isSaf;
    }

    @Override
    public final void onResult(boolean success) {
        if (!success || !new File(path).exists()) {
            fileManager.saveFailed(closeTab);
            return;
        }
        EditorFileManager.renameFile(fileManager, path, closeTab, isSaf);
    }
}
