/*
 * Runs the deferred steps of one EditorTab on the looper of the thread that built it: 20022 shows
 * the prepared progress dialog, 20023 resets the editor and 20024 discards the file. A 20024 also
 * removes any queued 20023, so a discard replaces a pending reset.
 */
package com.melsavio.texteditor.widget;

import android.os.Handler;
import android.os.Message;

final class EditorTabHandler extends Handler {
    final EditorTab editorTab;
    EditorTabHandler(EditorTab tab) {
        super();
        this.editorTab = tab;
    }
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 20022:
                removeMessages(20022);
                editorTab.progressDialog.show();
            break;
            case 20023:
                removeMessages(20023);
                editorTab.editText.resetEditor();
            break;
            case 20024:
                removeMessages(20023);
                removeMessages(20024);
                editorTab.editText.discardFile();
            break;
            default:
            break;
        }
    }
}
