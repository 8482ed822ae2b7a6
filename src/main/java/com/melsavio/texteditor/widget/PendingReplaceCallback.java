/*
 * After a search finishes, replaces the current match once, or ends the search when there are no
 * matches.
 */
package com.melsavio.texteditor.widget;

final class PendingReplaceCallback implements SearchCallback {
    final SearchHighlighter highlighter;
    final String query;
    final String replacement;

    PendingReplaceCallback(SearchHighlighter searchHighlighter, String query, String replacement) {
        this.highlighter = searchHighlighter;
        this.query = query;
        this.replacement = replacement;
    }

    @Override // com.melsavio.texteditor.widget.SearchCallback
    public final void onSearchFinished() {
        // countMatches is 0 unless the query still equals the highlighter's search text.
        if (this.highlighter.countMatches(this.query) <= 0) {
            this.highlighter.cancelSearch();
        } else {
            this.highlighter.replaceNext(this.replacement);
        }
    }

    @Override // com.melsavio.texteditor.widget.SearchCallback
    public final void onSearchRefreshed() {
    }
}
