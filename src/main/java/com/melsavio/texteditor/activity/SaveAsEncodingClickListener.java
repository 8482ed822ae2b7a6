/*
 * Item click handler for the browser's encoding list. It passes the tapped charset name to
 * FileBrowser.selectEncoding.
 */
package com.melsavio.texteditor.activity;

import android.view.View;
import android.widget.AdapterView;

final class SaveAsEncodingClickListener implements AdapterView.OnItemClickListener {
    
    SaveAsEncodingClickListener(FileBrowser fileBrowser) {
        this.browser = fileBrowser;
    }
    
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The name is looked up by position in menuAdapter, so the clicked list must be backed by
        // that adapter.
        FileBrowser.selectEncoding(browser, browser.menuAdapter.getEncodingAt(position));
    }

    final FileBrowser browser;
}
