/*
 * Handles the three buttons of the save-before-close dialog. Left cancels, right saves the tab at
 * the stored index and closes it, and the middle button closes it without saving.
 */
package com.melsavio.texteditor.widget;

import android.view.View;

import com.melsavio.texteditor.R;

final class SaveDialogClickListener implements View.OnClickListener  {
    final EditorTab editorTab;
    final int index;
    SaveDialogClickListener(EditorTab editorTab, int index) {
        this.editorTab = editorTab;
        this.index = index;
    }
    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left :
                editorTab.saveDialog.dismiss();
                // Cancel also stops a Quit in progress, so later closes take one tab only.
                TabManager.getInstance().quitting = false;
            break;
            case R.id.btn_right :
                editorTab.saveDialog.dismiss();
                // The index is the one stored when the dialog was built. Closing happens later, in
                // onTabSave, and only if the save succeeds.
                editorTab.activity.saveTab(index, true);
            break;
            case R.id.btn_m :
                editorTab.saveDialog.dismiss();
                editorTab.activity.dismissPopups();
                // Closes straight away with no write: the view and the tab are removed, then
                // reopenFile runs on the edit text.
                editorTab.tabContainer.removeView(editorTab.editText);
                TabManager.getInstance().removeTab(editorTab);
                editorTab.editText.reopenFile();
            break;
            default:
            break;
        }
    }
}
