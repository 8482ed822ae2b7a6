/*
 * Keyboard action handler for the browser's file name input. A nonempty name is joined to the
 * current path, and the result is returned to the caller.
 */
package com.melsavio.texteditor.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;

final class FileNameEditorActionListener implements TextView.OnEditorActionListener {
    FileNameEditorActionListener(FileBrowser fileBrowser) {
        this.browser = fileBrowser;
    }
    
    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        String fileName = browser.filenameInput.getText().toString();
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(browser.currentPath, fileName);
            browser.intent.putExtra("result_file_full_name", file.getPath());
            browser.intent.putExtra("result_file_name", file.getName());

            browser.setResult(Activity.RESULT_OK, browser.intent);
            browser.finish();
        }
        // The method returns true for every action, even when the name is empty, so the event is
        // always consumed.
        return true;
    }

    final FileBrowser browser;
}
