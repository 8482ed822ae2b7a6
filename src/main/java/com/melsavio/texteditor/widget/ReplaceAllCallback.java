/*
 * Replaces every occurrence once a search has run, then shows the count with an undo action and
 * ends the search. Both callbacks do the same work, so a finished search and a refreshed one
 * behave the same way.
 */
package com.melsavio.texteditor.widget;

import android.support.design.widget.Snackbar;

import com.melsavio.texteditor.R;

final class ReplaceAllCallback implements SearchCallback {
    final OnReplaceDoneListener doneListener;
    final SearchHighlighter highlighter;
    final String query;
    final String replacement;

    ReplaceAllCallback(SearchHighlighter searchHighlighter, String query, String replacement, OnReplaceDoneListener onReplaceDoneListener) {
        this.highlighter = searchHighlighter;
        this.query = query;
        this.replacement = replacement;
        this.doneListener = onReplaceDoneListener;
    }

    @Override // com.melsavio.texteditor.widget.SearchCallback
    public final void onSearchFinished() {
        // The count is read before the groups are cleared below, since countMatches would then
        // return 0; it is the number the snackbar shows.
        int iCountMatches = this.highlighter.countMatches(this.query);
        if (iCountMatches > 0) {
            // replaceAllText has already notified doneListener. Here a false result only happens
            // when query equals replacement, and it returns before cancelSearch, so the search and
            // its highlights stay.
            if (!SearchHighlighter.replaceAllText(this.highlighter.editText, this.query, this.replacement, this.highlighter.undoWatcher, this.doneListener)) {
                return;
            }
            this.highlighter.matchGroups.clear();
            this.highlighter.searching = false;
            // The record is made after every block is replaced and before the snackbar appears;
            // the snackbar's action calls undoWatcher.undo.
            this.highlighter.undoWatcher.recordReplace(this.query, this.replacement);
            Snackbar snackbarA = Snackbar.make(this.highlighter.editText, SearchHighlighter.appContext.getResources().getString(R.string.replace_all_res, Integer.valueOf(iCountMatches)), Snackbar.LENGTH_LONG);
            snackbarA.setAction(R.string.snacabar_action_cancel, new ReplaceAllUndoListener(this));
            snackbarA.show();
        } else if (this.doneListener != null) {
            this.doneListener.onReplaceDone();
        }
        this.highlighter.cancelSearch();
    }

    @Override // com.melsavio.texteditor.widget.SearchCallback
    public final void onSearchRefreshed() {
        int iCountMatches = this.highlighter.countMatches(this.query);
        if (iCountMatches > 0) {
            if (!SearchHighlighter.replaceAllText(this.highlighter.editText, this.query, this.replacement, this.highlighter.undoWatcher, this.doneListener)) {
                return;
            }
            this.highlighter.matchGroups.clear();
            this.highlighter.searching = false;
            this.highlighter.undoWatcher.recordReplace(this.query, this.replacement);
            Snackbar snackbarA = Snackbar.make(this.highlighter.editText, SearchHighlighter.appContext.getResources().getString(R.string.replace_all_res, Integer.valueOf(iCountMatches)), Snackbar.LENGTH_LONG);
            snackbarA.setAction(R.string.snacabar_action_cancel, new ReplaceAllUndoListener(this));
            snackbarA.show();
        } else if (this.doneListener != null) {
            this.doneListener.onReplaceDone();
        }
        this.highlighter.cancelSearch();
    }
}
