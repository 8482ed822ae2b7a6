/*
 * Hides the soft keyboard that is open for the window holding the given view.
 */
package com.melsavio.texteditor.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hides the keyboard even if the user opened it explicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
