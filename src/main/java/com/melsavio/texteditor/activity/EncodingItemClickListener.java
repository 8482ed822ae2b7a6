/*
 * Handles a tap on a charset row in the encoding bar's popup.
 */
package com.melsavio.texteditor.activity;

import android.view.View;
import android.widget.AdapterView;

final class EncodingItemClickListener implements AdapterView.OnItemClickListener {
    EncodingItemClickListener(EncodingBar encodingBar) {
        this.encodingBar = encodingBar;
    }
    
    @Override
    public final void onItemClick(AdapterView adapterView, View view, int pos, long id) {
        // Only the spinner text changes here; the charset is applied when OK is pressed. The popup
        // closes right after.
        encodingBar.encodingSpinner.setText(encodingBar.encodingAdapter.getEncodingAt(pos));
        encodingBar.popupWindow.dismiss();
    }

    final EncodingBar encodingBar;
}
