package com.melsavio.texteditor.activity;

import android.widget.TextView;

/**
 * Caches the row text view; the byte argument is ignored.
 */
final class FileViewHolder {
    public TextView textView;

    private FileViewHolder(FileListAdapter2 fileListAdapter) {
        this.adapter = fileListAdapter;
    }

    FileViewHolder(FileListAdapter2 fileListAdapter, byte b) {
        this(fileListAdapter);
    }

    final FileListAdapter2 adapter;
}
