/*
 * Snackbar action for a single replace: a click calls undo on the highlighter's undoWatcher.
 */
package com.melsavio.texteditor.widget;

import android.view.View;

final class ReplaceUndoListener implements View.OnClickListener {
    final SearchHighlighter highlighter;

    ReplaceUndoListener(SearchHighlighter searchHighlighter) {
        this.highlighter = searchHighlighter;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.highlighter.undoWatcher.undo();
    }
}
