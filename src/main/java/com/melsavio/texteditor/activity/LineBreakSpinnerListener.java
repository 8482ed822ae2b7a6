/*
 * Opens the line break popup list anchored below the spinner text when the spinner is tapped.
 */
package com.melsavio.texteditor.activity;

import android.view.View;

final class LineBreakSpinnerListener implements View.OnClickListener {
    final LineBreakBar lineBreakBar;

    LineBreakSpinnerListener(LineBreakBar lineBreakBar) {
        this.lineBreakBar = lineBreakBar;
    }

    @Override
    public final void onClick(View v) {
        // Reads popup at click time, so after LineBreakBar.refresh it opens the newly built popup.
        this.lineBreakBar.popup.showAsDropDown(this.lineBreakBar.spinner);
    }
}
