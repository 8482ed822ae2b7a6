/*
 * Opens the directory stored in a PathButton's "path" attribute when the button is tapped. The
 * stored path is passed to FileBrowser.openDirectory together with the browser this listener was
 * created for.
 */
package com.melsavio.texteditor.activity;

import android.view.View;

import java.io.File;

final class PathButtonClickListener implements View.OnClickListener {
    final FileBrowser browser;

    private PathButtonClickListener(FileBrowser browser) {
        this.browser = browser;
    }

    /**
     * The byte argument is ignored. This constructor only forwards to the private one.
     */
    PathButtonClickListener(FileBrowser browser, byte x) {
        this(browser);
    }

    @Override
    public final void onClick(View v) {
        // The cast requires this listener to be attached only to PathButton views.
        PathButton btn = (PathButton) v;
        // The button must carry a "path" attribute; a missing one gives null, and new File(null)
        // throws NullPointerException.
        File file = new File(btn.getAttribute("path"));
        FileBrowser.openDirectory(this.browser, file);
    }
}
