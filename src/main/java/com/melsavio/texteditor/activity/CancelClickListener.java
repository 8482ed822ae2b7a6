/*
 * Click handler that closes the file browser activity and reports RESULT_OK without any result
 * data.
 */
package com.melsavio.texteditor.activity;

import android.app.Activity;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    
    CancelClickListener(FileBrowser fileBrowser) {
        this.browser = fileBrowser;
    }
    
    @Override
    public final void onClick(View v) {
        // The null intent means the caller gets RESULT_OK but no file extras.
        browser.setResult(Activity.RESULT_OK, null);
        browser.finish();
    }

    final FileBrowser browser;
}
