/*
 * Holds one row's TextView together with the SaveAsEncodingAdapter it was built with.
 */
package com.melsavio.texteditor.activity;

import android.widget.TextView;

final class SaveAsEncodingViewHolder {
    public TextView textView;

    private SaveAsEncodingViewHolder(SaveAsEncodingAdapter encodingAdapter) {
        this.adapter = encodingAdapter;
    }

    /**
     * The byte argument is ignored; this constructor only forwards the adapter to the private one.
     */
    SaveAsEncodingViewHolder(SaveAsEncodingAdapter encodingAdapter, byte b) {
        this(encodingAdapter);
    }

    final SaveAsEncodingAdapter adapter;
}
