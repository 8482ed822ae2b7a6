/*
 * Click handler that opens the encoding bar's popup list just below the spinner view.
 */
package com.melsavio.texteditor.activity;

import android.view.View;

final class ShowDropdownListener implements View.OnClickListener {
    ShowDropdownListener(EncodingBar encodingBar) {
        this.encodingBar = encodingBar;
    }
    
    @Override
    public final void onClick(View view) {
        // popupWindow is built in init, which the bar's constructor runs before any click.
        encodingBar.popupWindow.showAsDropDown(encodingBar.encodingSpinner);
    }

    final EncodingBar encodingBar;
}
