/*
 * Handles message 50005 for one EditorFileManager. If the session still has unsaved changes, it
 * pushes the editable text into the shown buffers and calls finishEditing. It ignores any other
 * message.
 */
package com.melsavio.texteditor.widget;

import android.os.Handler;
import android.os.Message;

final class EditorFileManagerHandler extends Handler {
    final EditorFileManager fileManager;
    EditorFileManagerHandler(EditorFileManager fileManager) {
        this.fileManager = fileManager;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 50005:
                removeMessages(50005);
                if (fileManager.fileDescriptor.isChanged) {
                    fileManager.notifyShownListUpdated();
                    fileManager.editText.finishEditing();
                }
                break;
            default:
                break;
        }
    }
}
