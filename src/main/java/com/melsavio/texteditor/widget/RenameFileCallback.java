/*
 * Moves a written file from oldPath onto newPath once the write has succeeded. It then marks the
 * session saved and re-enables the edit text. Unlike the other save callbacks it never calls
 * onTabSave, so no tab closes, and a failure shows only a toast.
 */
package com.melsavio.texteditor.widget;

import android.widget.Toast;

import com.melsavio.texteditor.R;
import com.melsavio.texteditor.util.FileUtils;

import java.io.File;

 final class RenameFileCallback implements ResultCallback {
    final EditorFileManager fileManager;
    final String oldPath;
    final String newPath;

    RenameFileCallback(EditorFileManager fileManager, String oldPath,
        String newPath) {
        this.fileManager = fileManager;
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    @Override
    public final void onResult(boolean success) {
        File file = new File(oldPath);
        // Only a fully written temp file replaces the target, and only a done rename counts as
        // saved.
        if (success && file.exists()) {
            // Unlike RenameAndSaveCallback, no blocks are copied from the target before it is
            // deleted.
            FileUtils.deleteFile(newPath);
        }
        // A false rename, or a missing oldPath, falls through to the toast.
        if (success && file.renameTo(new File(newPath))) {
            fileManager.fileDescriptor.isChanged = false;
            fileManager.tabView.setModified(false);
            fileManager.editText.setEnabled(true);
            fileManager.fileDescriptor.isNew = false;
            fileManager.fileDescriptor.saveAsync();
        } else {
            Toast.makeText(fileManager.context,
                R.string.save_failed,
                Toast.LENGTH_SHORT)
                .show();
        }
    }
}
