/*
 * Caches the label view of one row in the line break popup so LineBreakAdapter can refill a
 * recycled row without calling findViewById.
 */
package com.melsavio.texteditor.activity;

import android.widget.TextView;

final class LineBreakViewHolder {
    public TextView label;
    final LineBreakAdapter adapter;

    private LineBreakViewHolder(LineBreakAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The byte argument is ignored. This constructor only forwards to the private one.
     */
    LineBreakViewHolder(LineBreakAdapter adapter, byte x) {
        this(adapter);
    }
}
