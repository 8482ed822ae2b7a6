/*
 * Handles the two buttons of the dialog that decides an edited file's fate. One discards the
 * editor's file and deletes it from disk. The other saves the buffers: it writes them to a sibling
 * file whose name ends in "~" and then passes that temp target and the real path to a completion
 * callback. Paths judged external with an available root go through a DocumentFile and
 * FileWriteTask; every other case uses FilePathWriteTask on the plain path.
 */
package com.melsavio.texteditor.widget;

import android.support.v4.provider.DocumentFile;
import android.view.View;
import android.widget.Toast;

import com.melsavio.texteditor.R;
import com.melsavio.texteditor.dialog.CommonDialog;
import com.melsavio.texteditor.util.FileUtils;
import com.melsavio.texteditor.util.DocumentFileUtils;

import java.io.File;

final class FileActionClickListener implements View.OnClickListener {
    final CommonDialog dialog;
    final MelsaVioEditText editText;

    FileActionClickListener(MelsaVioEditText editor, CommonDialog dialog) {
        this.editText = editor;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            // The file is deleted only when it exists as a regular file; a directory or a missing
            // path is left alone.
            case R.id.btn_m:
                this.editText.discardFile();
                File file = new File(this.editText.fileInfo.filePath);
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
                this.dialog.dismiss();
                return;
            case R.id.btn_right:
                this.dialog.dismiss();
                EditorFileManager fileManager = this.editText.fileSaver;
                // The low-space warning is only a toast; the save still proceeds.
                if (!FileUtils.hasEnoughSpace()) {
                    Toast.makeText(fileManager.context, R.string.not_enough_space, Toast.LENGTH_SHORT).show();
                }
                fileManager.notifyShownListCleared();
                String filePath = fileManager.fileDescriptor.filePath;
                File local = new File(filePath);
                // For example, notes.txt is written first as notes.txt~, next to the original.
                String path = filePath + "~";
                boolean flags = DocumentFileUtils.isExternalPath(filePath);
                DocumentFile documentFile = null;
                if (flags) {
                    documentFile = DocumentFileUtils.getSafRoot(local.getParent());
                }
                // An external path whose root cannot be resolved falls back to the plain path
                // write below.
                if (flags && documentFile != null) {
                    DocumentFile tempFile = documentFile.createFile("text/plain", local.getName() + "~");
                    new FileWriteTask(tempFile, fileManager.fileDescriptor.fileList, fileManager.fileDescriptor.charset, fileManager.fileDescriptor.lineBreak, new SaveToUriCallback(fileManager, filePath, tempFile, local)).execute(new CharSequence[]{""});
                    return;
                }
                new FilePathWriteTask(path, fileManager.fileDescriptor.fileList, fileManager.fileDescriptor.charset, fileManager.fileDescriptor.lineBreak, new RenameFileCallback(fileManager, path, filePath)).execute(new CharSequence[]{""});
                return;
            default:
                return;
        }
    }
}
