/*
 * Told when a search task finishes or an existing search is refreshed.
 */
package com.melsavio.texteditor.widget;

public interface SearchCallback {
    void onSearchFinished();

    void onSearchRefreshed();
}
