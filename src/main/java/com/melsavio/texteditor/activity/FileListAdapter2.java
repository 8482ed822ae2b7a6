package com.melsavio.texteditor.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsavio.texteditor.R;

import java.util.List;

/**
 * Shows file names as plain strings, reusing the charset row layout.
 */
final class FileListAdapter2 extends BaseAdapter {
    @Override
    public final Object getItem(int position) {
        return getFileNameAt(position);
    }

    private Context context;
    private List files;

    public FileListAdapter2(FileBrowser fileBrowser, Context context, List files) {
        this.fileBrowser = fileBrowser;
        this.files = files;
        this.context = context;
    }

    @Override
    public final int getCount() {
        return this.files.size();
    }

    /**
     * Throws IndexOutOfBoundsException for positions outside 0 to size-1.
     */
    public final String getFileNameAt(int position) {
        return (String) this.files.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled: the holder is stored as the view tag on first inflate and read back on
     * reuse.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        FileViewHolder holder = null;
        if (convertView != null) {
            holder = (FileViewHolder) convertView.getTag();
        } else {
            // Uses the charset row layout, so textView1 must stay in it.
            convertView = View.inflate(this.context, R.layout.encoding_list_item, null);
            holder = new FileViewHolder(this, (byte) 0);
            holder.textView = (TextView) convertView.findViewById(R.id.textView1);
            holder.textView.setTextSize(12.0F);
            convertView.setTag(holder);
        }
        String str = getFileNameAt(position);
        holder.textView.setText(str);
        return convertView;
    }

    final FileBrowser fileBrowser;
}
