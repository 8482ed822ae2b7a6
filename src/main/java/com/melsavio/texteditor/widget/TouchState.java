package com.melsavio.texteditor.widget;

import android.text.NoCopySpan;
import android.view.VelocityTracker;

/**
 * One touch gesture on the editor, kept as a span on its text: the last finger position and the
 * drag and fling state. The scroll offsets the caller passes are not kept: nothing reads them.
 */
final class TouchState implements NoCopySpan {
    float lastX;
    float lastY;
    boolean dragging;
    boolean scrolled;
    FlingRunnable flingRunnable;
    VelocityTracker velocityTracker;

    TouchState(float x, float y, int scrollX, int scrollY) {
        this.lastX = x;
        this.lastY = y;
    }
}
