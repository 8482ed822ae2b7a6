/*
 * Runs when the jump field sends an editor action, such as the keyboard's done or enter key. The
 * typed text goes to the current editor's goToLine, and then the bar is hidden with the same
 * slide-up animation as the close button.
 */
package com.melsavio.texteditor.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.melsavio.texteditor.widget.MelsaVioEditText;

final class JumpEditorActionListener implements TextView.OnEditorActionListener {
    final JumpBar jumpBar;

    JumpEditorActionListener(JumpBar jumpBar) {
        this.jumpBar = jumpBar;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // With no open editor, nothing jumps but the bar is still hidden.
        MelsaVioEditText editor = this.jumpBar.tabHosts.getCurrentEditor();
        if (editor != null) {
            // The raw, unvalidated field text is passed on, so goToLine has to handle empty or
            // non-numeric input.
            editor.goToLine(this.jumpBar.jumpEditText.getText().toString());
        }
        View jumpBarView = this.jumpBar.jumpView;
        if (jumpBarView.getVisibility() != View.GONE) {
            TranslateAnimation ani = new TranslateAnimation(0.0f, 0.0f, 0.0f, -50.0f);
            ani.setDuration(200);
            jumpBarView.setVisibility(View.GONE);
            jumpBarView.startAnimation(ani);
        }
        // Returning true marks the action as handled for every action id, not only a specific one.
        return true;
    }
}
