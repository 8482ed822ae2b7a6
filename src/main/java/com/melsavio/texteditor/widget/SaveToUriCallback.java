/*
 * Finishes a SAF save that keeps the tab open. Once the written document exists, it deletes the
 * document found at path. It then renames the written document to the target file's name, marks
 * the session saved and re-enables the edit text. Unlike SaveAsCallback, it copies no blocks and
 * never calls onTabSave, and each failure shows only a toast.
 */
package com.melsavio.texteditor.widget;

import android.widget.Toast;

import com.melsavio.texteditor.R;
import com.melsavio.texteditor.util.DocumentFileUtils;

import java.io.File;

 final class SaveToUriCallback implements ResultCallback {
    final EditorFileManager fileManager;
    final String path;
    final android.support.v4.provider.DocumentFile documentFile;
    final File file;

    SaveToUriCallback(EditorFileManager fileManager, String path,
        android.support.v4.provider.DocumentFile documentFile, File file) {
        this.fileManager = fileManager;
        this.path = path;
        this.documentFile = documentFile;
        this.file = file;
    }

    @Override
    public final void onResult(boolean success) {
        // The original is deleted only once the written document is there to take its name.
        if (!success || documentFile == null) {
            Toast.makeText(fileManager.context,
                R.string.save_failed,
                Toast.LENGTH_SHORT).show();
            return;
        }
        android.support.v4.provider.DocumentFile fileToDeleted = DocumentFileUtils.getSafRoot(path);
        // If no document is found at path, nothing is deleted and the rename is still tried.
        if (fileToDeleted != null) {
            fileToDeleted.delete();
        }
        // On a failed rename the document at path may already be gone; the session stays marked as
        // changed.
        if (!documentFile.renameTo(file.getName())) {
            Toast.makeText(fileManager.context,
                R.string.save_failed,
                Toast.LENGTH_SHORT).show();
            return;
        }
        fileManager.fileDescriptor.isChanged = false;
        fileManager.tabView.setModified(fileManager.fileDescriptor.isChanged);
        fileManager.editText.setEnabled(true);
        fileManager.fileDescriptor.isNew = false;
        fileManager.fileDescriptor.saveAsync();
    }
}
