/*
 * Span object that ties a FileTextBuffer to an offset; as a NoCopySpan, Android leaves it behind
 * when spanned text is copied.
 */
package com.melsavio.texteditor.widget;

import android.text.NoCopySpan;

/**
 * 记号，记录文本显示时的位置
 */
public final class BufferMarker implements NoCopySpan {
    final FileTextBuffer owner;
    int markerOffset;

    public BufferMarker(FileTextBuffer v, int offset) {
        owner = v;
        markerOffset = offset;
    }
}
