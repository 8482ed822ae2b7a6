/*
 * Snackbar action for replace-all: a click calls undo on the undoWatcher, reached through the
 * owning callback's highlighter.
 */
package com.melsavio.texteditor.widget;

import android.view.View;

final class ReplaceAllUndoListener implements View.OnClickListener {
    final ReplaceAllCallback owner;

    ReplaceAllUndoListener(ReplaceAllCallback replaceAllCallback) {
        this.owner = replaceAllCallback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.owner.highlighter.undoWatcher.undo();
    }
}
