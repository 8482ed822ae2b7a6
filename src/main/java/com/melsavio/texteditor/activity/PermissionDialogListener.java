/*
 * Handles the permission dialog's two buttons. The left button finishes the activity; the right
 * one opens the app's settings page through openAppSettings and then also finishes, so the
 * activity ends either way.
 */
package com.melsavio.texteditor.activity;

import android.view.View;

import com.melsavio.texteditor.R;

final class PermissionDialogListener implements View.OnClickListener {

    // 成员属性
    //--------------------------------------------------------------------------------
    /**
     * 代理Activity。
     */
    final TextEditorMainActivity owner;

    // 对外接口方法
    //--------------------------------------------------------------------------------

    PermissionDialogListener(TextEditorMainActivity mainActivity) {
        super();
        owner = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left://exit
                owner.finish();
            break;
            case R.id.btn_right://设置
                TextEditorMainActivity.openAppSettings(owner, owner.getPackageName());
                owner.finish();
            break;
            // Other view ids do nothing.
            default:
            break;
        }
    }

} // end class
