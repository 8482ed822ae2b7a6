/*
 * Runs editor work posted as messages on the looper it was given, choosing the action by msg.what:
 * 1 loads the next block, 2 the previous one, 3 resets the shown blocks, 4 places the cursor, and
 * 5 hides the wait dialog. The editor is held through a weak reference, so messages that arrive
 * after it has been collected are dropped. Unknown codes are ignored.
 */
package com.melsavio.texteditor.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

final class EditTextHandler extends Handler {
    private final WeakReference editTextRef;

    EditTextHandler(WeakReference editTextRef, Looper looper, byte b) {
        this(editTextRef, looper);
    }

    private EditTextHandler(WeakReference editTextRef, Looper looper) {
        super(looper);
        this.editTextRef = editTextRef;
    }

    @Override
    public final void handleMessage(Message msg) {
        MelsaVioEditText editText = (MelsaVioEditText) this.editTextRef.get();
        if (editText != null) {
            switch (msg.what) {
                case 1:
                    editText.loadNextBlock(true);
                    return;
                case 2:
                    editText.loadPreviousBlock(true);
                    return;
                case 3:
                    // Dropping any queued code-3 messages first folds a burst of reset requests
                    // into this one run.
                    removeMessages(3);
                    editText.resetShownBlocks();
                    return;
                case 4:
                    // arg1 carries the cursor offset. Focus is requested after the selection is
                    // set, so the cursor appears there.
                    editText.setSelection(msg.arg1);
                    editText.requestFocus();
                    return;
                case 5:
                    if (editText.waitDialog != null) {
                        editText.waitDialog.hide();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
