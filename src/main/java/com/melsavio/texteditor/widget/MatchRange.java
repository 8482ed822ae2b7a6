/*
 * One match with offsets relative to its block and its own span, coloured through
 * SearchHighlighter.appContext, which must already be set.
 */
package com.melsavio.texteditor.widget;

import android.text.style.BackgroundColorSpan;

import com.melsavio.texteditor.R;

final class MatchRange {
    int groupIndex;
    int start;
    int end;
    BackgroundColorSpan span;

    private MatchRange() {
        this.span = new BackgroundColorSpan(SearchHighlighter.appContext.getResources().getColor(R.color.text_bg_hl));
    }

    MatchRange(byte b) {
        this();
    }
}
