/*
 * Marks a tab modified and offers two close methods returning booleans.
 */
package com.melsavio.texteditor.widget;

public interface TabIndicatorCallback {
    void setModified(boolean modified);
    boolean closeWithConfirm();
    boolean close();
}
