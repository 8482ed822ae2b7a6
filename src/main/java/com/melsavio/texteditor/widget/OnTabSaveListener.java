/*
 * The end of a save: whether the tab should close and whether the save succeeded.
 */
package com.melsavio.texteditor.widget;

public interface OnTabSaveListener {
    void onTabSave(boolean close, boolean success);
}
