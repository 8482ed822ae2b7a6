/*
 * Thumb on the right edge of the editor. The constructor loads the drawable and its size from
 * resources, marks it visible and sets narrow bounds. isTouchOnThumb hit-tests a touch against the
 * full thumb width and thumbTop, and updateBounds sizes the drawable at the top of the view.
 */
package com.melsavio.texteditor.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.melsavio.texteditor.R;

/**
 * 快速滚动条
 */
final class FastScroller {
    public FastScroller(Context context, MelsaVioEditText editText) {
        this.editText = editText;
        thumbDrawable = context.getResources().getDrawable(R.mipmap.dragbar_dark);

        thumbWidth = context.getResources().getDimensionPixelSize(R.dimen.fastscroll_thumb_width);
        thumbHeight = context.getResources().getDimensionPixelSize(R.dimen.fastscroll_thumb_height);
        enabled = true;
        state = FastScroller.VISIBLE;
        updateBounds(false);
    }

    /**
     * savedThumbTop takes thumbTop on every call, hit or not. A hit needs x in the rightmost
     * thumbWidth pixels and y within the thumb, e.g. width 1000 and thumbWidth 40 need x above
     * 960.
     */
    final boolean isTouchOnThumb(float x, float y) {
        savedThumbTop = thumbTop;
        if (x > editText.getWidth() - thumbWidth &&
                y >= thumbTop && y <= thumbTop + thumbHeight) {
            return true;
        }
        return false;
    }

    int state;
    private boolean enabled;
    Handler handler = new FastScrollHandler(this, Looper.getMainLooper());
    public static final int HIDDEN = 0;
    public static final int VISIBLE = 2;
    Drawable thumbDrawable;
    MelsaVioEditText editText;
    int lastPosition = -1;
    int thumbHeight;
    int thumbTop;
    int thumbWidth;
    int touchOffset;
    int savedThumbTop = 0;

    /**
     * Either known state resets the narrow bounds; the new state is stored whatever value is
     * passed.
     */
    public final void setState(int state) {
        switch (state) {
            case FastScroller.HIDDEN:
                updateBounds(false);
                break;
            case FastScroller.VISIBLE:
                updateBounds(false);
            default:
                break;
        }
        this.state = state;
    }

    /**
     * true gives the full thumb width and false only a third of it, e.g. thumbWidth 30 leaves a
     * 10-pixel strip; the top stays at 0, and thumbTop is not used here.
     */
    final void updateBounds(boolean left) {
        int width = editText.getWidth();
        if (left) {
            thumbDrawable.setBounds(width - thumbWidth, 0, width, thumbHeight);
        } else {
            thumbDrawable.setBounds(width - thumbWidth / 3, 0, width, thumbHeight);
        }
    }
}
