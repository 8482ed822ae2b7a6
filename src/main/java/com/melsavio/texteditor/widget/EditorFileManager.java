/*
 * Holds the save state of one tab: the session object taken from the edit text, the tab indicator,
 * the charset and the listener that hears save results. The write callbacks in this package call
 * renameFile after a successful write and saveFailed after a failed one, and both end with
 * onTabSave on that listener. The two notify methods first remove any queued 50005 message from
 * the handler and then push the current editable text into every shown buffer, so a flush already
 * waiting in the queue does not repeat the work.
 */
package com.melsavio.texteditor.widget;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.melsavio.texteditor.R;
import com.melsavio.texteditor.db.TextEditorProvider;

import java.io.File;
import java.util.ArrayList;

public final class EditorFileManager {
    Context context;
    MelsaVioEditText editText;
    TabIndicator tabView;
    /**
     * Shared with the edit text: the constructor replaces this null with editText.getFileDes().
     */
    EditorSession fileDescriptor = null;
    public String filePath = null;
    /**
     * Copied into the session at the start of renameFile, so it must hold the wanted charset
     * before a save finishes.
     */
    String charset = null;
    /**
     * Must be set before any save completes: renameFile and saveFailed call it without a null
     * check.
     */
    OnTabSaveListener callback;
    Handler handler;

    /**
     * 保存成功后切换到新路径，并通知回调
     */
    static void renameFile(EditorFileManager manager, String path,
        boolean closeTab, boolean isSaf) {
        // Set first so that in the SAF branch resetFile reloads with this charset.
        manager.fileDescriptor.charset = manager.charset;
        // The SAF branch deletes the session's files and reloads the editor. The other branch
        // moves the provider record and then saves the session asynchronously. Both branches clear
        // isNew and isChanged and remove the tab's modified mark.
        if (isSaf) {
            manager.fileDescriptor.deleteFiles();
            manager.fileDescriptor.filePath = path;
            File file = new File(path);
            manager.tabView.setTitle(file.getName());
            manager.fileDescriptor.isNew = false;
            manager.fileDescriptor.isChanged = false;
            manager.tabView.setModified(false);
            manager.editText.resetFile(manager.fileDescriptor.charset);
            manager.callback.onTabSave(closeTab, true);
        } else {
            // Reads the old filePath, so it must run before the next line overwrites it with the
            // new path.
            TextEditorProvider.renameFile(manager.context,
                manager.fileDescriptor.filePath, path);
            manager.fileDescriptor.filePath = path;
            File file = new File(path);
            manager.tabView.setTitle(file.getName());
            manager.fileDescriptor.isNew = false;
            manager.fileDescriptor.isChanged = false;
            manager.tabView.setModified(false);
            manager.fileDescriptor.saveAsync();
            manager.callback.onTabSave(closeTab, true);
        }
    }

    /**
     * 保存失败：提示并通知回调
     */
    final void saveFailed(boolean closeTab) {
        Toast.makeText(context, R.string.save_failed, Toast.LENGTH_SHORT).show();
        callback.onTabSave(closeTab, false);
    }

    public EditorFileManager(Context context, MelsaVioEditText editText,
        TabIndicator tabView) {
        this.handler = new EditorFileManagerHandler(this);
        // Toasts in saveFailed use this context.
        this.context = context.getApplicationContext();
        this.editText = editText;
        this.tabView = tabView;
        this.fileDescriptor = this.editText.getFileDes();
    }

    /**
     * 取消待处理的消息，并把编辑内容交给每个显示中的缓冲; false when one of them could not be written
     */
    final boolean notifyShownListUpdated() {
        handler.removeMessages(50005);
        boolean written = true;
        ArrayList<FileTextBuffer> bufferList = editText.getShownList();
        for (FileTextBuffer buffer : bufferList) {
            if (buffer != null) {
                // With &=, every buffer is still written, and one failure makes the result false:
                // results true, false, true give false.
                written &= buffer.saveEditable(editText.getEditableText());
            }
        }
        return written;
    }

    /**
     * 取消待处理的消息，并把编辑内容交给每个显示中的缓冲
     */
    final void notifyShownListCleared() {
        handler.removeMessages(50005);
        ArrayList<FileTextBuffer> bufferList = editText.getShownList();
        for (FileTextBuffer buffer : bufferList) {
            if (buffer != null) {
                // Same walk as notifyShownListUpdated, but any result from the flagged save is
                // ignored.
                buffer.saveEditableFlagged(editText.getEditableText());
            }
        }
    }
}
