/*
 * Callback interface that hands one boolean result to its implementer.
 */
package com.melsavio.texteditor.widget;

public interface ResultCallback {
    public void onResult(boolean isryet);
}
