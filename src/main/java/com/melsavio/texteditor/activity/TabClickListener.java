/*
 * Switches the file browser between its folder tab and its recent-files tab. The tapped tab's
 * title and underline turn blue, while the other tab gets black text and a white underline. The
 * path bar shows only on the folder tab. The list reloads from the current path or from the recent
 * history.
 */
package com.melsavio.texteditor.activity;

import android.view.View;

import com.melsavio.texteditor.R;

import java.io.File;

final class TabClickListener implements View.OnClickListener {

    TabClickListener(FileBrowser fileBrowser) {
        this.browser = fileBrowser;
    }

    @Override
    public final void onClick(View v) {
        // A click from any other view id changes nothing.
        if (v.getId() == R.id.title_open_bowser) {
            browser.openTitleView.setTextColor(browser.getResources().getColor(R.color.text_blue));
            browser.openTitleUnderline.setBackgroundColor(browser.getResources().getColor(R.color.line_blue));
            browser.recentTitleView.setTextColor(browser.getResources().getColor(R.color.text_black));
            browser.recentTitleUnderline.setBackgroundColor(browser.getResources().getColor(R.color.white));
            browser.pathScrollView.setVisibility(View.VISIBLE);
            // Reopens currentPath, so returning from the recent tab shows the same folder.
            FileBrowser.openDirectory(browser, new File(browser.currentPath));
        } else if (v.getId() == R.id.title_open_recent) {
            browser.openTitleView.setTextColor(browser.getResources().getColor(R.color.text_black));
            browser.openTitleUnderline.setBackgroundColor(browser.getResources().getColor(R.color.white));
            browser.recentTitleView.setTextColor(browser.getResources().getColor(R.color.text_blue));
            browser.recentTitleUnderline.setBackgroundColor(browser.getResources().getColor(R.color.line_blue));
            // GONE, not INVISIBLE, so the hidden path bar also gives up its layout space.
            browser.pathScrollView.setVisibility(View.GONE);
            FileBrowser.showRecentFiles(browser);
        }
    }

    final FileBrowser browser;
}
