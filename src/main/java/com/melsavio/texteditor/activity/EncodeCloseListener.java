/*
 * Click handler for the encoding bar's close control. It hides the bar and leaves the charset
 * unchanged.
 */
package com.melsavio.texteditor.activity;

import android.view.View;
import android.view.animation.TranslateAnimation;

final class EncodeCloseListener implements View.OnClickListener {
    EncodeCloseListener(EncodingBar encodingBar) {
        this.encodingBar = encodingBar;
    }
    
    @Override
    public final void onClick(View view) {
        // Hide the bar with a short slide-up animation
        if (encodingBar.titleView.getVisibility() != View.GONE) {
            // The animation keeps x at 0 and moves y from 0 to -50 pixels over the 200 ms set
            // below, which makes a slide upward.
            TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -50.0F);
            animation.setDuration(200L);
            encodingBar.titleView.setVisibility(View.GONE);
            encodingBar.titleView.startAnimation(animation);
        }
    }

    final EncodingBar encodingBar;
}
