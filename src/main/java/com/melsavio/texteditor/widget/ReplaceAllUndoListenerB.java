package com.melsavio.texteditor.widget;

import android.view.View;

/**
 * Same as ReplaceAllUndoListener; used by the refresh path of ReplaceAllCallback.
 */
final class ReplaceAllUndoListenerB implements View.OnClickListener {
    final ReplaceAllCallback owner;

    ReplaceAllUndoListenerB(ReplaceAllCallback replaceAllCallback) {
        this.owner = replaceAllCallback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.owner.highlighter.undoWatcher.undo();
    }
}
