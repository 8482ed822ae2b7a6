/*
 * Finishes a SAF save-as. Once the written document exists, it copies the blocks of the document
 * found at path into the session and deletes that document. It then renames the written document
 * to the target file's name, marks the session saved and reports success to the tab listener. A
 * failure at any step goes to saveFailed.
 */
package com.melsavio.texteditor.widget;

import com.melsavio.texteditor.util.DocumentFileUtils;

import java.io.File;

 final class SaveAsCallback implements ResultCallback {
    final EditorFileManager fileManager;
    final boolean closeTab;
    final int requestCode;
    final String path;
    final android.support.v4.provider.DocumentFile documentFile;
    final File file;

    SaveAsCallback(EditorFileManager fileManager, boolean closeTab,
        String path, android.support.v4.provider.DocumentFile documentFile, File file) {
        this.fileManager = fileManager;
        this.requestCode = -1;
        this.closeTab = closeTab;
        this.path = path;
        this.documentFile = documentFile;
        this.file = file;
    }

    @Override
    public final void onResult(boolean success) {
        // The original is deleted only once the written document is there to take its name.
        if (!success || documentFile == null) {
            fileManager.saveFailed(closeTab);
            return;
        }
        android.support.v4.provider.DocumentFile fileToDeleted = DocumentFileUtils.getSafRoot(path);
        // If no document is found at path, nothing is deleted and the rename is tried anyway.
        if (fileToDeleted != null) {
            fileManager.fileDescriptor.copyBlocksFrom(path);
            fileToDeleted.delete();
        }
        // The target name comes from the File object; only its last path part is used.
        if (!documentFile.renameTo(file.getName())) {
            fileManager.saveFailed(closeTab);
            return;
        }
        fileManager.fileDescriptor.isChanged = false;
        fileManager.tabView.setModified(fileManager.fileDescriptor.isChanged);
        fileManager.editText.setEnabled(true);
        fileManager.fileDescriptor.isNew = false;
        fileManager.fileDescriptor.saveAsync();
        fileManager.callback.onTabSave(closeTab, true);
    }
}
