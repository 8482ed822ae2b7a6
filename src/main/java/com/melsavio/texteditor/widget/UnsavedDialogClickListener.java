/*
 * Handles the unsaved-changes dialog. The middle button only dismisses it. The right button
 * dismisses it, shows a progress spinner that can be cancelled, backs up the file and then saves
 * to path. Index, closeTab, newPath and the tab, as listener, are handed to saveFile.
 */
package com.melsavio.texteditor.widget;

import android.view.View;

import com.melsavio.texteditor.R;

final class UnsavedDialogClickListener implements View.OnClickListener {
    final EditorTab editorTab;
    final MelsaVioEditText editText;
    final String path;
    final int index;
    final boolean closeTab;
    final String newPath;
    UnsavedDialogClickListener(EditorTab editorTab,
        MelsaVioEditText editText, String path, int index,
        boolean closeTab, String newPath) {
        this.editorTab = editorTab;
        this.editText = editText;
        this.path = path;
        this.index = index;
        this.closeTab = closeTab;
        this.newPath = newPath;
    }
    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_m:
                editorTab.unsavedDialog.dismiss();
            break;
            case R.id.btn_right:
                editorTab.unsavedDialog.dismiss();
                // Shown before the save starts, so the result's onTabSave can close it through
                // hideProgress. The 300 ms delay keeps it hidden for short saves.
                editorTab.showProgress(true);
                if (editText != null) {
                    // The backup uses this listener's own edit text, which may be null, while the
                    // save below always goes through the tab's edit text.
                    editText.backupFile();
                }
                editorTab.editText.saveFile(path, index, closeTab, newPath, editorTab);
            break;
            default:
            break;
        }
    }
    
}
