/*
 * Notified when a replace-all attempt ends, whether or not anything was replaced.
 */
package com.melsavio.texteditor.widget;

public interface OnReplaceDoneListener {
    void onReplaceDone();
}
