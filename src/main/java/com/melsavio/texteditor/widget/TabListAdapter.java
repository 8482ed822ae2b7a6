/*
 * Adapter for the popup list of open tabs, one row per EditorTab. Each row shows the title, a
 * marker that is visible only for modified tabs, and a close button bound to a TabCloseListener
 * for that row's position. The manager's current tab is drawn in blue on grey and the others in
 * black on white. Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.melsavio.texteditor.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melsavio.texteditor.R;

import java.util.List;

final class TabListAdapter extends ArrayAdapter {

    final TabManager manager;

    private Context context = null;

    public TabListAdapter(TabManager tabManager, Context context, List list) {
        super(context, R.layout.dialog_list_row, list);
        this.manager = tabManager;
        // The colour lookups and row inflation below use the application context rather than the
        // context passed in.
        this.context = context.getApplicationContext();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = null;
        EditorTab editorTab = (EditorTab) getItem(position);
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
            // Colours are reapplied on reuse because a recycled row may have been the highlighted
            // one.
            if (this.manager.currentIndex == position) {
                holder.titleView.setTextColor(this.context.getResources().getColor(R.color.text_blue));
                convertView.setBackgroundResource(R.color.bg_grey);
            } else {
                holder.titleView.setTextColor(this.context.getResources().getColor(R.color.text_black));
                convertView.setBackgroundResource(R.color.white);
            }
        } else {
            view = View.inflate(context, R.layout.tab_list_item, null);
            holder = new ViewHolder(this, (byte) 0);
            holder.titleView = (TextView) view.findViewById(R.id.f_title);
            if (this.manager.currentIndex == position) {
                holder.titleView.setTextColor(this.context.getResources().getColor(R.color.text_blue));
                view.setBackgroundResource(R.color.bg_grey);
            } else {
                holder.titleView.setTextColor(this.context.getResources().getColor(R.color.text_black));
                view.setBackgroundResource(R.color.white);
            }
            holder.closeButton = (ImageButton) view.findViewById(R.id.tabbar_item_close);
            holder.titleChView = (TextView) view.findViewById(R.id.tabbar_item_title_ch);
            view.setTag(holder);
        }
        if (editorTab != null) {
            String title = editorTab.tabState.getTitle();
            if (!editorTab.modified) {
                holder.titleChView.setVisibility(View.INVISIBLE);
            } else {
                holder.titleChView.setVisibility(View.VISIBLE);
            }
            holder.titleView.setText(title);
            // A fresh listener on each bind ties the close button to the row's current position,
            // since recycled rows change position.
            holder.closeButton.setOnClickListener(new TabCloseListener(this, position));
        }
        // Returns the newly inflated row, or the recycled one when nothing was inflated.
        return view == null ? convertView : view;
    }

}
