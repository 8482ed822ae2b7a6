/*
 * Click handler that empties the recent-files history in three places: the browser's in-memory
 * list, its adapter and the stored preference.
 */
package com.melsavio.texteditor.activity;

import android.view.View;

import com.melsavio.texteditor.prefs.PreferenceHelper;

final class ClearRecentClickListener implements View.OnClickListener {

    ClearRecentClickListener(FileBrowser fileBrowser) {
        this.browser = fileBrowser;
    }

    @Override
    public final void onClick(View v) {
        browser.recentList.clear();
        browser.fileAdapter.clear();
        // The adapter is now empty, so the list shows the browser's empty view instead.
        browser.getListView().setEmptyView(browser.emptyView);
        // Storing an empty string under recent_file_list records the cleared history.
        PreferenceHelper.getInstance(browser).putString("recent_file_list", "");
    }

    final FileBrowser browser;
}
