/*
 * Turns key, touch and focus events on the editor into cursor moves, selections, clipboard actions
 * and drag or fling scrolling. handleKey chooses an action from the key code and the modifier
 * state, then clears one-shot modifiers; onKeyDown and onKeyOther both go through it. Per-gesture
 * touch data lives in a TouchState span at offset 0 of the text, not in this object, so one shared
 * instance can serve any buffer. ACTION_DOWN replaces that state, ACTION_MOVE scrolls once the
 * drag passes the touch slop, and ACTION_UP may hand the velocity to a FlingRunnable. getInstance
 * returns the shared instance and also looks up MetaKeyKeyListener's hidden resetLockedMeta
 * through reflection.
 */
package com.melsavio.texteditor.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.MetaKeyKeyListener;
import android.text.method.MovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * Movement method for MelsaVioEditText: key navigation, clipboard shortcuts, drag scrolling and
 * fling. Most branches cast the widget to MelsaVioEditText, so it must only be attached to that
 * class.
 */
public final class EditorMovementMethod implements MovementMethod {
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static EditorMovementMethod instance;
    /**
     * Stays null, or unusable, if the reflective lookup fails; resetLockedMeta then does nothing,
     * so locked modifiers are not cleared after a keypress.
     */
    private static Method resetLockedMetaMethod;
    // What MetaKeyKeyListener.getMetaState gives for a pressed key (its own constant is private)
    private static final int PRESSED = 1;

    /**
     * Returns true when the key is consumed; those paths reach the modifier reset at the end. For
     * arrows, Home, End and Tab, a non-down action still returns true without moving anything,
     * while Page Up and Page Down return false on key up and skip the reset.
     */
    private static boolean handleKey(TextView widget, Spannable buffer, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN moves the cursor; the switch still runs for other actions to decide the
        // return value.
        boolean keydown = event.getAction() == KeyEvent.ACTION_DOWN;
        Layout layout;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // Modifiers are read from the meta spans that the key listener keeps on the
                // buffer. Only a state equal to PRESSED counts as held.
                if (keydown && (widget instanceof MelsaVioEditText)) {
                    MelsaVioEditText editText = (MelsaVioEditText) widget;
                    boolean shift;
                    boolean alt;
                    if (MetaKeyKeyListener.getMetaState(buffer, MetaKeyKeyListener.META_SHIFT_ON) == PRESSED) {
                        shift = true;
                    } else {
                        shift = false;
                    }
                    if (MetaKeyKeyListener.getMetaState(buffer, MetaKeyKeyListener.META_ALT_ON) == PRESSED) {
                        alt = true;
                    } else {
                        alt = false;
                    }
                    // Shift with Alt pages and extends the selection, Shift alone extends it by
                    // one line, Alt alone pages, and no modifier moves by one line. pageCursor
                    // takes the direction first (true is up) and the Shift state second.
                    if (shift) {
                        if (alt) {
                            editText.pageCursor(true, true);
                        } else {
                            editText.extendSelectionUp();
                        }
                    } else if (alt) {
                        editText.pageCursor(true, false);
                    } else {
                        editText.moveCursorUp();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (keydown) {
                    // Mirrors the up arrow with false as the direction.
                    MelsaVioEditText editText = (MelsaVioEditText) widget;
                    boolean shift;
                    boolean alt;
                    if (MetaKeyKeyListener.getMetaState(buffer, MetaKeyKeyListener.META_SHIFT_ON) == PRESSED) {
                        shift = true;
                    } else {
                        shift = false;
                    }
                    if (MetaKeyKeyListener.getMetaState(buffer, MetaKeyKeyListener.META_ALT_ON) == PRESSED) {
                        alt = true;
                    } else {
                        alt = false;
                    }
                    if (shift) {
                        if (alt) {
                            editText.pageCursor(false, true);
                        } else {
                            editText.extendSelectionDown();
                        }
                    } else if (alt) {
                        editText.pageCursor(false, false);
                    } else {
                        editText.moveCursorDown();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (keydown) {
                    boolean shift = MetaKeyKeyListener.getMetaState(buffer, MetaKeyKeyListener.META_SHIFT_ON) == PRESSED;
                    boolean alt = MetaKeyKeyListener.getMetaState(buffer, MetaKeyKeyListener.META_ALT_ON) == PRESSED;
                    // Left and right use the framework's Selection helpers on the current layout;
                    // Alt jumps to the edge of the line, and Shift extends instead of moving.
                    layout = widget.getLayout();
                    if (shift) {
                        if (alt) {
                            Selection.extendToLeftEdge(buffer, layout);
                        } else {
                            Selection.extendLeft(buffer, layout);
                        }
                    } else if (alt) {
                        Selection.moveToLeftEdge(buffer, layout);
                    } else {
                        Selection.moveLeft(buffer, layout);
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (keydown) {
                    boolean shift = MetaKeyKeyListener.getMetaState(buffer, MetaKeyKeyListener.META_SHIFT_ON) == PRESSED;
                    boolean alt = MetaKeyKeyListener.getMetaState(buffer, MetaKeyKeyListener.META_ALT_ON) == PRESSED;
                    layout = widget.getLayout();
                    if (shift) {
                        if (alt) {
                            Selection.extendToRightEdge(buffer, layout);
                        } else {
                            Selection.extendRight(buffer, layout);
                        }
                    } else if (alt) {
                        Selection.moveToRightEdge(buffer, layout);
                    } else {
                        Selection.moveRight(buffer, layout);
                    }
                }
                break;
            case KeyEvent.KEYCODE_PAGE_UP:
                if (keydown) {
                    // Page Up and Page Down need no Alt: they always page, and Shift is passed as
                    // the extend flag, so Shift+Page Up behaves like Shift+Alt+Up.
                    MelsaVioEditText editText = (MelsaVioEditText) widget;
                    if (MetaKeyKeyListener.getMetaState(buffer, MetaKeyKeyListener.META_SHIFT_ON) == PRESSED) {
                        editText.pageCursor(true, true);
                    } else {
                        editText.pageCursor(true, false);
                    }
                    break;
                }
                return false;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                if (keydown) {
                    MelsaVioEditText editText = (MelsaVioEditText) widget;
                    if (MetaKeyKeyListener.getMetaState(buffer, MetaKeyKeyListener.META_SHIFT_ON) == PRESSED) {
                        editText.pageCursor(false, true);
                    } else {
                        editText.pageCursor(false, false);
                    }
                    break;
                }
                return false;
            case KeyEvent.KEYCODE_MOVE_HOME:
                if (keydown) {
                    // Unlike the arrows, Home and End read modifiers from the event.
                    boolean shift = event.isShiftPressed();
                    boolean ctrl = event.isCtrlPressed();
                    layout = widget.getLayout();
                    if (shift) {
                        // Ctrl with Shift selects back to the start of the whole document, Ctrl
                        // alone jumps to the first block, and Shift alone extends only to the
                        // start of the line.
                        if (ctrl) {
                            ((MelsaVioEditText) widget).selectToDocStart();
                        } else {
                            Selection.extendToLeftEdge(buffer, layout);
                        }
                    } else if (ctrl) {
                        ((MelsaVioEditText) widget).goToFirstBlock();
                    } else {
                        Selection.moveToLeftEdge(buffer, widget.getLayout());
                    }
                }
                break;
            case KeyEvent.KEYCODE_MOVE_END:
                // Mirrors Home toward the end: the document end, the last block, or the end of the
                // line.
                if (keydown) {
                    boolean shift = event.isShiftPressed();
                    boolean ctrl = event.isCtrlPressed();
                    layout = widget.getLayout();
                    if (shift) {
                        if (ctrl) {
                            ((MelsaVioEditText) widget).selectToDocEnd();
                        } else {
                            Selection.extendToRightEdge(buffer, layout);
                        }
                    } else if (ctrl) {
                        ((MelsaVioEditText) widget).goToLastBlock();
                    } else {
                        Selection.moveToRightEdge(buffer, widget.getLayout());
                    }
                }
                break;
            case KeyEvent.KEYCODE_TAB:
                // Only the down event inserts the tab, but both down and up are reported as
                // consumed.
                if (keydown) {
                    ((MelsaVioEditText) widget).insertTab();
                    break;
                }
                break;
            case KeyEvent.KEYCODE_A:
                // hasModifiers requires Ctrl with no other modifier. Without it, each of these
                // cases falls through to the next one's check and finally to default, so a plain
                // or Shift+A returns false.
                if (keydown && event.hasModifiers(KeyEvent.META_CTRL_ON)) {
                    ((MelsaVioEditText) widget).selectAll();
                    break;
                }
            case KeyEvent.KEYCODE_C:
                if (keydown && event.hasModifiers(KeyEvent.META_CTRL_ON)) {
                    ((MelsaVioEditText) widget).copySelection();
                    break;
                }
            case KeyEvent.KEYCODE_X:
                if (keydown && event.hasModifiers(KeyEvent.META_CTRL_ON)) {
                    ((MelsaVioEditText) widget).cutSelection();
                    break;
                }
            case KeyEvent.KEYCODE_V:
                if (keydown && event.hasModifiers(KeyEvent.META_CTRL_ON)) {
                    ((MelsaVioEditText) widget).pasteClipboard();
                    break;
                }
            default:
                return false;
        }
        // Clears one-shot modifiers such as a tapped Shift, then locked ones through reflection,
        // so a modifier applies to just one consumed key.
        MetaKeyKeyListener.adjustMetaAfterKeypress(buffer);
        resetLockedMeta(buffer);
        return true;
    }

    // Hide-api
    private static void resetLockedMeta(android.text.Spannable dd) {
        // Any reflection failure is swallowed, and the locked-modifier reset is then skipped.
        try {
            if (resetLockedMetaMethod != null) {
                resetLockedMetaMethod.invoke(null, dd);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean canSelectArbitrarily() {
        // Lets the selection be placed at any offset, not only where keys can move it.
        return true;
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        // A newly attached buffer starts with the cursor at offset 0.
        Selection.setSelection(text, 0);
    }

    @Override
    public boolean onKeyDown(TextView widget, Spannable text, int keyCode, KeyEvent event) {
        boolean result = handleKey(widget, text, keyCode, event);
        if (result) {
            MetaKeyKeyListener.adjustMetaAfterKeypress(text);
            resetLockedMeta(text);
        }
        return result;
    }

    @Override
    public boolean onKeyOther(TextView widget, Spannable text, KeyEvent event) {
        // Only ACTION_MULTIPLE events with a known key code are handled. The same event is
        // replayed through handleKey once per repeat, and the result is true if any replay
        // consumed it.
        int i = event.getKeyCode();

        if (i != KeyEvent.KEYCODE_UNKNOWN) {
            if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
                int count = event.getRepeatCount();
                boolean gotit = false;
                // With a repeat count of 3, handleKey runs three times; with 0 it does not run,
                // and the method returns false.
                while (count-- > 0)
                    gotit |= handleKey(widget, text, i, event);
                return gotit;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyUp(TextView widget, Spannable buffer, int keyCode, KeyEvent event) {
        // Consumes key-up only for the volume keys; every other key-up returns false.
        boolean bool = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                bool = true;
        }
        return bool;
    }

    /**
     * Stops the fling held by the first TouchState and cancels a pending long press. It does
     * nothing when no touch has happened yet or no fling was ever started.
     */
    public static void stopFling(TextView widget, Spannable buffer) {
        TouchState[] touchState = buffer.getSpans(0, buffer.length(), TouchState.class);
        if (touchState.length > 0)
            if (touchState[0].flingRunnable != null) {
                touchState[0].flingRunnable.stop();
                widget.cancelLongPress();
            }
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        boolean handled = false;
        // At most one TouchState is expected, because ACTION_DOWN removes every old one before
        // adding its own.
        TouchState[] touchStates = buffer.getSpans(0, buffer.length(), TouchState.class);
        if (touchStates.length > 0) {
            // The velocity tracker is obtained lazily, fed each event while a state exists, and
            // recycled on ACTION_UP or when a new touch drops the state.
            if (touchStates[0].velocityTracker == null) {
                touchStates[0].velocityTracker = VelocityTracker.obtain();
            }
            touchStates[0].velocityTracker.addMovement(event);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running fling first, so putting a finger down halts
                // scrolling at once.
                if (touchStates.length > 0 && touchStates[0].flingRunnable != null) {
                    touchStates[0].flingRunnable.stop();
                    widget.cancelLongPress();
                }
                // Each old tracker is recycled before its span is removed, because a removed state
                // can no longer be reached to free it.
                for (int i = 0; i < touchStates.length; i++) {
                    if (touchStates[i].velocityTracker != null) {
                        touchStates[i].velocityTracker.recycle();
                    }
                    buffer.removeSpan(touchStates[i]);
                }
                // Records where the finger went down and the scroll offset at that moment, as a
                // zero-length span at 0. The new state has no tracker yet; the next event obtains
                // one.
                buffer.setSpan(new TouchState(event.getX(), event.getY(), widget.getScrollX(), widget.getScrollY()), 0, 0, Spannable.SPAN_MARK_MARK);
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
                // Holding Shift while lifting suppresses the fling, and the view only brings the
                // cursor into view.
                boolean cap = MetaKeyKeyListener.getMetaState(buffer, KeyEvent.META_SHIFT_ON) == 1;
                // Only a gesture that actually scrolled can fling, and only when it is faster than
                // the platform minimum. Taps and short touches just keep the cursor visible and
                // return false.
                if (touchStates.length > 0 && touchStates[0].scrolled) {
                    if (!cap) {
                        VelocityTracker velocity = touchStates[0].velocityTracker;
                        final int c = ViewConfiguration.get(widget.getContext()).getScaledMinimumFlingVelocity();
                        // Velocity is in pixels per second, capped at the platform maximum. For
                        // example, a finger moving up at 2400 px/s gives vy = -2400, and the fling
                        // starts with 2400, in the same sense as the drag, where the scroll offset
                        // moves against the finger.
                        velocity.computeCurrentVelocity(1000, ViewConfiguration.get(widget.getContext()).getScaledMaximumFlingVelocity());
                        int vy = (int) velocity.getYVelocity();
                        if (Math.abs(vy) > c) {
                            if (touchStates[0].flingRunnable == null) {
                                touchStates[0].flingRunnable = new FlingRunnable(widget.getContext());
                            }
                            touchStates[0].flingRunnable.startFling(widget, -vy);
                        } else {
                            ((MelsaVioEditText) widget).ensureCursorVisible();
                        }
                    } else {
                        ((MelsaVioEditText) widget).ensureCursorVisible();
                    }
                    handled = true;
                } else {
                    ((MelsaVioEditText) widget).ensureCursorVisible();
                }

                // The tracker is freed when the finger lifts, but the state and its scrolled flag
                // stay on the buffer until the next ACTION_DOWN.
                if (touchStates.length > 0 && touchStates[0].velocityTracker != null) {
                    touchStates[0].velocityTracker.recycle();
                    touchStates[0].velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchStates.length > 0) {
                    // Scrolling starts only once the finger has moved at least the touch slop on
                    // either axis from the last recorded point. Small jitters before that leave
                    // the view still.
                    if (!touchStates[0].dragging) {
                        int distanceTolerance = ViewConfiguration.get(widget.getContext()).getScaledTouchSlop();
                        if (Math.abs(event.getX() - touchStates[0].lastX) >= distanceTolerance ||
                                Math.abs(event.getY() - touchStates[0].lastY) >= distanceTolerance) {
                            touchStates[0].dragging = true;
                        }
                    }
                    if (touchStates[0].dragging) {
                        touchStates[0].scrolled = true;
                        // Deltas run from the last point to the current one. A finger moving up 30
                        // px gives dy = 30, which scrolls the text down by 30.
                        float dx = touchStates[0].lastX - event.getX();
                        float dy = touchStates[0].lastY - event.getY();
                        touchStates[0].lastX = event.getX();
                        touchStates[0].lastY = event.getY();
                        int scrollToX = widget.getScrollX() + (int) dx;
                        int scrollToY = widget.getScrollY() + (int) dy;
                        // Vertical scroll is clamped to [0, layout height − visible height]. For a
                        // 2000 px layout, an 800 px view and 40 px padding, the maximum is 1240.
                        // When the text is shorter than the view, the maximum is negative and the
                        // later max() yields 0.
                        int pad = widget.getTotalPaddingTop() + widget.getTotalPaddingBottom();
                        int layoutHeight = widget.getLayout().getHeight();
                        int maxValue = layoutHeight - (widget.getHeight() - pad);
                        scrollToY = Math.min(scrollToY, maxValue);
                        scrollToY = Math.max(scrollToY, 0);
                        final int widgetScrollX = widget.getScrollX();
                        final int widgetScrollY = widget.getScrollY();
                        // Horizontal limits are left to ScrollUtil. A long press is cancelled only
                        // if the scroll offset really changed.
                        ScrollUtil.scrollClamped(widget, scrollToX, scrollToY);
                        if (widgetScrollX != widget.getScrollX() || widgetScrollY != widget.getScrollY()) {
                            widget.cancelLongPress();
                        }
                        handled = true;
                    }
                }
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    public void onTakeFocus(TextView widget, Spannable buffer, int direction) {
        Layout layout;
        // When the direction shares a bit with 0x82 and the text spans more than one line, the
        // cursor goes to the end of the first line. For "ab\ncd", getLineStart(1) is 3, so the
        // cursor lands at 2, after "ab".
        if ((direction & 0x82) != 0) {
            layout = widget.getLayout();
            if ((layout != null) && (layout.getLineCount() != 1)) {
                Selection.setSelection(buffer, layout.getLineStart(1) - 1);
                return;
            }
        }
        // With no layout, a single line or any other direction, the cursor goes to the end of the
        // text.
        Selection.setSelection(buffer, buffer.length());
    }

    @Override
    public boolean onTrackballEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Trackball input is not handled here.
        return false;
    }

    @Override
    public boolean onGenericMotionEvent(TextView widget, Spannable buffer, MotionEvent event) {
        return false;
    }

    /**
     * The reflective lookup runs on every call, not only the first. If getDeclaredMethod fails,
     * the field keeps its earlier value; if setAccessible fails, invocation later throws and is
     * swallowed.
     */
    public static MovementMethod getInstance() {
        if (instance == null)
            instance = new EditorMovementMethod();

        try {
            resetLockedMetaMethod = MetaKeyKeyListener.class.getDeclaredMethod("resetLockedMeta", Spannable.class);
            resetLockedMetaMethod.setAccessible(true);
        } catch (Exception e) {
        }
        return instance;
    }
}
