package com.melsavio.texteditor.widget;

public interface VisibilityListener {
    void setVisible(boolean visible);
    boolean isVisible();
    boolean isBusy();
}
