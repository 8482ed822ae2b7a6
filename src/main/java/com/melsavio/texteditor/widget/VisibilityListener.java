package com.melsavio.texteditor.widget;

public interface VisibilityListener {
    void setModified(boolean modified);
    boolean closeWithConfirm();
    boolean close();
}
