/*
 * Close button handler for one row of the tab list popup. It asks the manager to close the tab at
 * the position stored when the row was bound, then dismisses the popup if one exists.
 */
package com.melsavio.texteditor.widget;

import android.view.View;

final class TabCloseListener implements View.OnClickListener {
    final int position;
    final com.melsavio.texteditor.widget.TabListAdapter adapter;

    TabCloseListener(com.melsavio.texteditor.widget.TabListAdapter tabListAdapter,
            int index) {
        this.adapter = tabListAdapter;
        this.position = index;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.manager.closeTab(position);
        if (this.adapter.manager.popupWindow != null) {
            this.adapter.manager.popupWindow.dismiss();
        }
    }

}
