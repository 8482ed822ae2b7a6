/*
 * Caches a tab-list row's title view, modified marker and close button, so a recycled row needs no
 * new findViewById calls.
 */
package com.melsavio.texteditor.widget;

import android.widget.ImageButton;
import android.widget.TextView;

/*default*/final class ViewHolder {
    public TextView titleChView;

    public TextView titleView;

    public ImageButton closeButton;

    private ViewHolder(TabListAdapter adapter) {
        this.adapter = adapter;
    }

    ViewHolder(TabListAdapter adapter, byte unused) {
        this(adapter);
    }

    final com.melsavio.texteditor.widget.TabListAdapter adapter;

}
