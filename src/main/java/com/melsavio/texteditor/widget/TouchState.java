package com.melsavio.texteditor.widget;

import android.text.NoCopySpan;
import android.view.VelocityTracker;

/**
 * One touch gesture on the editor, kept as a span on its text: the last finger position, the
 * scroll offsets at the down event, and the drag and fling state.
 */
final class TouchState implements NoCopySpan {
    float lastX;
    float lastY;
    final int scrollX;
    final int scrollY;
    boolean dragging;
    boolean scrolled;
    FlingRunnable flingRunnable;
    VelocityTracker velocityTracker;

    TouchState(float x, float y, int scrollX, int scrollY) {
        this.lastX = x;
        this.lastY = y;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }
}
