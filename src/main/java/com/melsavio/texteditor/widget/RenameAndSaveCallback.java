/*
 * Runs after a write to oldPath. If the write succeeded, it moves that file onto newPath, marks
 * the session saved, re-enables the edit text and reports success to the tab listener. Otherwise
 * it goes to saveFailed. closeTab is passed through so the tab can close after saving.
 */
package com.melsavio.texteditor.widget;

import com.melsavio.texteditor.util.FileUtils;

import java.io.File;

 final class RenameAndSaveCallback implements ResultCallback {
    final EditorFileManager fileManager;
    final int requestCode;
    final boolean closeTab;
    final String oldPath;
    final String newPath;

    RenameAndSaveCallback(EditorFileManager fileManager, String oldPath,
        String newPath, boolean closeTab) {
        this.fileManager = fileManager;
        this.oldPath = oldPath;
        this.newPath = newPath;
        this.requestCode = -1;
        this.closeTab = closeTab;
    }

    @Override
    public final void onResult(boolean success) {
        File file = new File(oldPath);
        // Only a fully written temp file replaces the target, and only a done rename counts as
        // saved.
        if (success && file.exists()) {
            // Before the existing target is deleted, its blocks are copied into the session.
            fileManager.fileDescriptor.copyBlocksFrom(newPath);
            FileUtils.deleteFile(newPath);
        }
        // If oldPath is missing, nothing is deleted, this rename fails and the save is reported as
        // failed.
        if (success && file.renameTo(new File(newPath))) {
            fileManager.fileDescriptor.isChanged = false;
            fileManager.tabView
                .setModified(fileManager.fileDescriptor.isChanged);
            fileManager.editText.setEnabled(true);
            fileManager.fileDescriptor.isNew = false;
            fileManager.fileDescriptor.saveAsync();
            fileManager.callback.onTabSave(closeTab, true);
        } else {
            fileManager.saveFailed(closeTab);
        }
    }
}
