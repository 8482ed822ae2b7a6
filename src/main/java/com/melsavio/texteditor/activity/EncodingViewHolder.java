/*
 * Row holder for EncodingAdapter that caches the row's TextView in the view tag.
 */
package com.melsavio.texteditor.activity;

import android.widget.TextView;

final class EncodingViewHolder {
    public TextView textView;

    private EncodingViewHolder(EncodingAdapter encodingAdapter) {
        this.adapter = encodingAdapter;
    }

    /**
     * The byte argument is unused; it only delegates to the private constructor.
     */
    EncodingViewHolder(EncodingAdapter encodingAdapter, byte b) {
        this(encodingAdapter);
    }

    final EncodingAdapter adapter;
}
