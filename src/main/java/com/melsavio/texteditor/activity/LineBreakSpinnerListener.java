package com.melsavio.texteditor.activity;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

final class LineBreakSpinnerListener implements View.OnClickListener {
    final LineBreakBar lineBreakBar;

    LineBreakSpinnerListener(LineBreakBar lineBreakBar) {
        this.lineBreakBar = lineBreakBar;
    }

    @Override
    public final void onClick(View v) {
        PopupWindow popup = this.lineBreakBar.popup;
        TextView spinner = this.lineBreakBar.spinner;
        popup.showAsDropDown(spinner);
    }
}
