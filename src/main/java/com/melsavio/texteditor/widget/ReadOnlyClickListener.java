/*
 * Handles the editor's permission dialog: the left button switches the editor to read-only, the
 * right button asks the activity for tree permission, and either one then dismisses the dialog.
 */
package com.melsavio.texteditor.widget;

import android.view.View;

import com.melsavio.texteditor.R;

final class ReadOnlyClickListener implements View.OnClickListener {
    final MelsaVioEditText editText;

    ReadOnlyClickListener(MelsaVioEditText editText) {
        this.editText = editText;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                this.editText.setReadOnly(true);
                this.editText.permissionDialog.dismiss();
                return;
            case R.id.btn_right:
                this.editText.activity.requestTreePermission();
                this.editText.permissionDialog.dismiss();
                return;
            default:
                return;
        }
    }
}
