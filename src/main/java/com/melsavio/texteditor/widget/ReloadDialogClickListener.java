/*
 * Handles the reload dialog of an EditorTab. The right button dismisses it, shows a progress
 * spinner that cannot be cancelled and reloads the text from the stored path through resetFile.
 * The middle button only dismisses.
 */
package com.melsavio.texteditor.widget;

import android.view.View;

import com.melsavio.texteditor.R;

final class ReloadDialogClickListener implements View.OnClickListener {
    final EditorTab editorTab;
    final String path;
    ReloadDialogClickListener(EditorTab tab, String path) {
        this.editorTab = tab;
        this.path = path;
    }
    @Override
    public final void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_right:
                editorTab.reloadDialog.dismiss();
                editorTab.showProgress(false);
                editorTab.editText.resetFile(path);
            break;
            case R.id.btn_m:
                editorTab.reloadDialog.dismiss();
            break;
            default:
            break;
        }
    }
    
}
