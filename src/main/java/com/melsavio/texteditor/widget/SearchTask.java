/*
 * Runs the search off the UI thread. doInBackground collects the matches of the literal query in
 * every block into the highlighter's matchGroups. onPostExecute then runs on the UI thread: it
 * highlights the matches, picks a current match and tells the highlighter's listener. A cancelled
 * run drops its groups, and onCancelled clears the highlights.
 */
package com.melsavio.texteditor.widget;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

final class SearchTask extends AsyncTask {
    final SearchHighlighter highlighter;

    private SearchTask(SearchHighlighter searchHighlighter) {
        this.highlighter = searchHighlighter;
    }

    SearchTask(SearchHighlighter searchHighlighter, byte b) {
        this(searchHighlighter);
    }

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object[] objArr) {
        if (!TextUtils.isEmpty(this.highlighter.searchText)) {
            // Old groups are dropped before new ones are collected.
            this.highlighter.matchGroups.clear();
            ArrayList list = this.highlighter.editText.getList();
            String string = this.highlighter.searchText;
            StringBuilder sb = new StringBuilder();
            // escape regex metacharacters so the text is searched literally
            int length = string.length();
            // Example: 1+1 becomes 1\+1 and a.b becomes a\.b, so each matches only that exact
            // text.
            for (int i = 0; i < length; i++) {
                char cCharAt = string.charAt(i);
                if (".^$[]{}*+?|()\\".indexOf(cCharAt) >= 0) {
                    sb.append('\\');
                }
                sb.append(cCharAt);
            }
            Pattern patternCompile = Pattern.compile(sb.toString());
            for (FileTextBuffer fileTextBuffer : (ArrayList<FileTextBuffer>) list) {
                // Cancellation is checked between blocks, and a cancelled run drops everything it
                // collected.
                if (isCancelled()) {
                    this.highlighter.matchGroups.clear();
                    return false;
                }
                SearchHighlighter.collectMatches(this.highlighter, fileTextBuffer, patternCompile);
            }
        }
        return true;
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object obj) {
        this.highlighter.refreshHighlights();
        this.highlighter.locateCurrentMatch();
        if (this.highlighter.listener != null) {
            this.highlighter.listener.onSearchFinished();
        }
    }

    @Override // android.os.AsyncTask
    protected final void onCancelled() {
        this.highlighter.clearHighlights();
    }
}
