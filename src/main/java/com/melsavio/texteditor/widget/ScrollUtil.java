package com.melsavio.texteditor.widget;

import android.widget.TextView;

public final class ScrollUtil {

    /**
     * Scrolls to (x, y), keeping x between 0 and text width minus visible width. Auto-resizing
     * views always get x 0. textView must be a MelsaVioEditText.
     */
    public static void scrollClamped(final TextView textView, int x, int y) {
        // clamp the x value
        int maxX = 0;
        if (!((MelsaVioEditText) textView).getAutoResize()) {
            int textWidth = ((MelsaVioEditText) textView).getContentRight();
            int totalPadding = textView.getTotalPaddingLeft() + textView.getTotalPaddingRight();
            int width = textView.getWidth();
            maxX = textWidth - (width - totalPadding);
            maxX = Math.min(x, maxX);
            maxX = Math.max(0, maxX);
        }

        // the y value is passed through unclamped
        textView.scrollTo(maxX, y);
    }
}
