/*
 * Confirm handler for the file browser. In request mode 0 it returns the browser's intent as it
 * stands. In any other mode it adds the typed name, the full path and the chosen encoding to the
 * intent before finishing.
 */
package com.melsavio.texteditor.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import java.io.File;

final class OpenFileClickListener implements View.OnClickListener {
    OpenFileClickListener(FileBrowser fileBrowser) {
        this.browser = fileBrowser;
    }

    @Override
    public final void onClick(View v) {
        // Mode 0 adds no extras here and does not read the name input.
        if (browser.requestMode == 0) {
            browser.setResult(Activity.RESULT_OK, browser.intent);
            browser.finish();
        } else {
            String fileName = browser.filenameInput.getText().toString();
            // If the name is empty, the browser stays open and nothing is returned.
            if (!TextUtils.isEmpty(fileName)) {
                File file = new File(browser.currentPath, fileName);
                browser.intent.putExtra("result_file_full_name", file.getPath());

                browser.intent.putExtra("result_file_name", file.getName());
                // UTF-8 is used when the encoding view is empty or reading it throws.
                String encode = "UTF-8";
                try {
                    if (!TextUtils.isEmpty(browser.encodingView.getText())) {
                        encode = browser.encodingView.getText().toString();
                    }
                } catch (Exception e) {
                }
                browser.intent.putExtra("result_file_encode", encode);
                browser.setResult(Activity.RESULT_OK, browser.intent);
                browser.finish();
            }
        }
    }

    final FileBrowser browser;
}
