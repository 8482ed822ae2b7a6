/*
 * Handles a tap on a row of the line break popup. It copies the chosen name into the spinner and
 * closes the popup. The editor is not changed until the OK button is pressed.
 */
package com.melsavio.texteditor.activity;

import android.view.View;
import android.widget.AdapterView;

final class LineBreakItemClickListener implements AdapterView.OnItemClickListener {
    final LineBreakBar lineBreakBar;

    LineBreakItemClickListener(LineBreakBar lineBreakBar) {
        this.lineBreakBar = lineBreakBar;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter, which holds the same list as LineBreakBar.items.
        String lineBreak = (String) this.lineBreakBar.adapter.getItem(position);
        this.lineBreakBar.spinner.setText(lineBreak);
        this.lineBreakBar.popup.dismiss();
    }
}
