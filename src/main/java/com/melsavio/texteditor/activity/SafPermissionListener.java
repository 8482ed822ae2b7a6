/*
 * Handles the storage-access dialog shown before a file browser result is applied. The left button
 * dismisses the dialog and applies the pending intent at once. The right button stores the intent
 * in the activity's lastIntent and launches the system directory picker with request code
 * REQUEST_TREE.
 */
package com.melsavio.texteditor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.melsavio.texteditor.R;

final class SafPermissionListener implements View.OnClickListener {

    // 成员属性
    //--------------------------------------------------------------------------------
    /**
     * 代理Activity。
     */
    final TextEditorMainActivity owner;

    /**
     * 待处理的Intent。
     */
    final Intent intent;

    // 对外接口方法
    //--------------------------------------------------------------------------------

    SafPermissionListener(TextEditorMainActivity mainActivity, Intent i) {
        super();
        owner = mainActivity;
        intent = i;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                owner.safPermissionDialog.dismiss();
                TextEditorMainActivity.applyFileBrowserResult(intent);
                break;
            case R.id.btn_right://去授权
                owner.safPermissionDialog.dismiss();
                owner.lastIntent = intent;
                try {
                    Intent openDirIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    owner.startActivityForResult(openDirIntent, TextEditorMainActivity.REQUEST_TREE);
                } catch (Exception e) {
                    Toast.makeText(owner, owner.getResources().getString(
                            R.string.ask_permission_failed), Toast.LENGTH_SHORT).show();
                    TextEditorMainActivity.applyFileBrowserResult(intent);
                }
        }
    }

} // end class
