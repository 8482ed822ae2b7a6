/*
 * Caches the three views of one file list row so FileListAdapter can fill a recycled row without
 * looking them up again. The adapter fills icon, size and title right after construction.
 */
package com.melsavio.texteditor.activity;

import android.widget.ImageView;
import android.widget.TextView;

final class FileListViewHolder {
    public ImageView icon;
    public TextView size;
    public TextView title;
    final FileListAdapter adapter;

    private FileListViewHolder(FileListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The byte argument is ignored. This constructor only forwards to the private one.
     */
    FileListViewHolder(FileListAdapter adapter, byte x) {
        this(adapter);
    }
}
