/*
 * Handles the jump bar's OK button in the same way as the editor action: it sends the typed text
 * to the current editor's goToLine and hides the bar with a 200 ms, 50-pixel slide-up.
 */
package com.melsavio.texteditor.activity;

import android.view.View;
import android.view.animation.TranslateAnimation;

import com.melsavio.texteditor.widget.MelsaVioEditText;

final class JumpOkListener implements View.OnClickListener {
    final JumpBar jumpBar;

    JumpOkListener(JumpBar jumpBar) {
        this.jumpBar = jumpBar;
    }

    @Override
    public final void onClick(View v) {
        MelsaVioEditText editor = this.jumpBar.tabHosts.getCurrentEditor();
        if (editor != null) {
            // The text is passed as typed; this listener does not parse or range-check it.
            editor.goToLine(this.jumpBar.jumpEditText.getText().toString());
        }
        View jumpBarView = this.jumpBar.jumpView;
        if (jumpBarView.getVisibility() != View.GONE) {
            TranslateAnimation ani = new TranslateAnimation(0.0f, 0.0f, 0.0f, -50.0f);
            ani.setDuration(200);
            jumpBarView.setVisibility(View.GONE);
            jumpBarView.startAnimation(ani);
        }
    }
}
