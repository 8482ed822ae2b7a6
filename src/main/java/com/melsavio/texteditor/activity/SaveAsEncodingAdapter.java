/*
 * List adapter over a list of charset name strings, held for the file browser.
 * SaveAsEncodingClickListener reads the tapped name through getEncodingAt. Each row is inflated
 * once, and a SaveAsEncodingViewHolder in the view tag caches its TextView so reused rows are only
 * rebound.
 */
package com.melsavio.texteditor.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsavio.texteditor.R;

import java.util.List;

/**
 * Shows charset names as plain strings, reusing the charset row layout.
 */
final class SaveAsEncodingAdapter extends BaseAdapter {
    @Override
    public final Object getItem(int position) {
        return getEncodingAt(position);
    }

    private Context context;
    /**
     * Only the reference is stored, so the count and items follow the list the caller passed in.
     */
    private List encodings;

    public SaveAsEncodingAdapter(FileBrowser fileBrowser, Context context, List encodings) {
        this.fileBrowser = fileBrowser;
        this.encodings = encodings;
        this.context = context;
    }

    @Override
    public final int getCount() {
        return this.encodings.size();
    }

    /**
     * The position must lie between 0 and getCount() minus one; the element is cast to String.
     */
    public final String getEncodingAt(int position) {
        return (String) this.encodings.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        SaveAsEncodingViewHolder holder = null;
        // The tag was set when this row was first inflated below, so a reused row skips inflating
        // and lookup.
        if (convertView != null) {
            holder = (SaveAsEncodingViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(this.context, R.layout.encoding_list_item, null);
            holder = new SaveAsEncodingViewHolder(this, (byte) 0);
            holder.textView = (TextView) convertView.findViewById(R.id.textView1);
            // The plain float overload uses scaled pixels, so this is 12sp.
            holder.textView.setTextSize(12.0F);
            convertView.setTag(holder);
        }
        holder.textView.setText(getEncodingAt(position));
        return convertView;
    }

    final FileBrowser fileBrowser;
}
