/*
 * Applies the line break name shown in the spinner to the current editor, then hides the bar with
 * the shared 200 ms slide-up. If there is no editor, or the text is not one of the known names,
 * the editor is left unchanged but the bar still hides.
 */
package com.melsavio.texteditor.activity;

import android.view.View;
import android.view.animation.TranslateAnimation;

import com.melsavio.texteditor.widget.MelsaVioEditText;

final class LineBreakOkListener implements View.OnClickListener {
    final LineBreakBar lineBreakBar;

    LineBreakOkListener(LineBreakBar lineBreakBar) {
        this.lineBreakBar = lineBreakBar;
    }

    @Override
    public final void onClick(View v) {
        CharSequence barStr = this.lineBreakBar.spinner.getText();
        if (barStr != null) {
            int lineBreak = 0;
            // The CharSequence is cast to String, so the spinner text must be a plain String, as
            // set by LineBreakBar and LineBreakItemClickListener.
            String name = (String) barStr;
            if (this.lineBreakBar.tabHosts.getCurrentEditor() != null) {
                // Because of this check, the fallback of 0 in the loop below is never used for an
                // unknown name.
                if (this.lineBreakBar.items.contains(name)) {
                    MelsaVioEditText editor = this.lineBreakBar.tabHosts.getCurrentEditor();
                    // index of the selected name, 0 if not found
                    for (int i = 0; i < LineBreakBar.lineBreakNames.length; i++) {
                        // For example, "UNIX" matches at index 1, so setLineBreak(1) is called,
                        // and "WINDOWS" gives 2.
                        if (LineBreakBar.lineBreakNames[i].equals(name)) {
                            lineBreak = i;
                            break;
                        }
                    }
                    editor.setLineBreak(lineBreak);
                }
            }
        }
        View barView = this.lineBreakBar.barView;
        if (barView.getVisibility() != View.GONE) {
            TranslateAnimation ani = new TranslateAnimation(0.0f, 0.0f, 0.0f, -50.0f);
            ani.setDuration(200);
            barView.setVisibility(View.GONE);
            barView.startAnimation(ani);
        }
    }
}
