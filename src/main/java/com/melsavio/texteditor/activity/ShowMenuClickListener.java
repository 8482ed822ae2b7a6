package com.melsavio.texteditor.activity;

import android.view.Gravity;
import android.view.View;

/**
 * Shows the menu popup with its top-left at the clicked view's screen position; NO_GRAVITY adds no
 * offset.
 */
final class ShowMenuClickListener implements View.OnClickListener {
    ShowMenuClickListener(FileBrowser fileBrowser) {
        this.browser = fileBrowser;
    }
    
    @Override
    public final void onClick(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        browser.menuPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1]);
    }

    final FileBrowser browser;
}
