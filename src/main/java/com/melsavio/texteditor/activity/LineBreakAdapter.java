/*
 * Supplies the line break names as rows of the popup list in LineBreakBar. Each row reuses a
 * LineBreakViewHolder stored as its tag. The list object is held directly, so when LineBreakBar
 * clears and refills its items, the counts and labels here change with it.
 */
package com.melsavio.texteditor.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melsavio.texteditor.R;

import java.util.List;

final class LineBreakAdapter extends ArrayAdapter {
    private Context context;
    final LineBreakBar lineBreakBar;
    private List items;

    public LineBreakAdapter(LineBreakBar lineBreakBar, Context context, List objects) {
        super(context, R.layout.dialog_list_row, objects);
        this.lineBreakBar = lineBreakBar;
        this.context = context;
        this.items = objects;
    }

    @Override
    public final int getCount() {
        // The count is read from the shared list on every call, so it reflects refills done by
        // LineBreakBar.setupViews.
        return this.items.size();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final Object getItem(int position) {
        // Returns the String at this position, which LineBreakItemClickListener then shows as the
        // chosen name.
        return getItemAt(position);
    }

    private String getItemAt(int position) {
        return (String) this.items.get(position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LineBreakViewHolder holder;
        if (convertView != null) {
            holder = (LineBreakViewHolder) convertView.getTag();
        } else {
            // Rows are inflated from encoding_list_item, not from the dialog_list_row layout
            // passed to the super constructor.
            convertView = View.inflate(this.context, R.layout.encoding_list_item, null);
            holder = new LineBreakViewHolder(this, (byte) 0);
            holder.label = (TextView) convertView.findViewById(R.id.textView1);
            holder.label.setTextSize(12.0f);
            convertView.setTag(holder);
        }
        holder.label.setText(getItemAt(position));
        return convertView;
    }
}
