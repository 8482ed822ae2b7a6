/*
 * One block's matches: index is the block index, and matches holds MatchRange entries in the order
 * the matcher found them.
 */
package com.melsavio.texteditor.widget;

import java.util.ArrayList;

final class MatchGroup {
    public int index;
    final SearchHighlighter highlighter;
    public ArrayList matches;

    private MatchGroup(SearchHighlighter searchHighlighter) {
        this.highlighter = searchHighlighter;
        this.matches = new ArrayList();
    }

    MatchGroup(SearchHighlighter searchHighlighter, byte b) {
        this(searchHighlighter);
    }
}
