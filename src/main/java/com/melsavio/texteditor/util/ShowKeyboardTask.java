/*
 * Asks the input method service to show the soft keyboard for one EditText when run, using the
 * context and input it was built with.
 */
package com.melsavio.texteditor.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows the soft keyboard for an input once posted.
 */
public final class ShowKeyboardTask implements Runnable {
    private final Context context;
    private final EditText editText;

    public ShowKeyboardTask(Context context, EditText editText) {
        this.context = context;
        this.editText = editText;
    }

    @Override
    public final void run() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 is a plain show request, which the service only honours while the view has input
        // focus.
        imm.showSoftInput(editText, 0);
    }
}
