/*
 * Hides the line break bar when its close button is tapped, with a 200 ms, 50-pixel slide-up. It
 * does not change the editor's line break, and does nothing if the bar is already GONE.
 */
package com.melsavio.texteditor.activity;

import android.view.View;
import android.view.animation.TranslateAnimation;

final class LineBreakCloseListener implements View.OnClickListener {
    final LineBreakBar lineBreakBar;

    LineBreakCloseListener(LineBreakBar lineBreakBar) {
        this.lineBreakBar = lineBreakBar;
    }

    @Override
    public final void onClick(View v) {
        View barView = this.lineBreakBar.barView;
        if (barView.getVisibility() != View.GONE) {
            TranslateAnimation ani = new TranslateAnimation(0.0f, 0.0f, 0.0f, -50.0f);
            ani.setDuration(200);
            barView.setVisibility(View.GONE);
            barView.startAnimation(ani);
        }
    }
}
