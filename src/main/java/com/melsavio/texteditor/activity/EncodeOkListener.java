/*
 * Click handler for the encoding bar's OK control. It reads the charset name shown in the spinner,
 * hides the bar, then asks the tab hosts to apply that charset.
 */
package com.melsavio.texteditor.activity;

import android.view.View;
import android.view.animation.TranslateAnimation;

final class EncodeOkListener implements View.OnClickListener {
    EncodeOkListener(EncodingBar encodingBar) {
        this.encodingBar = encodingBar;
    }
    
    @Override
    public final void onClick(View view) {
        String encoding = (String) encodingBar.encodingSpinner.getText();
        // Hide the bar with a short slide-up animation
        if (encodingBar.titleView.getVisibility() != View.GONE) {
            TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -50.0F);
            animation.setDuration(200L);
            encodingBar.titleView.setVisibility(View.GONE);
            encodingBar.titleView.startAnimation(animation);
        }
        // Only a name found in the bar's encodings list reaches promptCharset; any other spinner
        // text is ignored once the bar is hidden.
        if (encodingBar.encodings.contains(encoding)) {
            encodingBar.tabHosts.promptCharset(encoding);
        }
    }

    final EncodingBar encodingBar;
}
