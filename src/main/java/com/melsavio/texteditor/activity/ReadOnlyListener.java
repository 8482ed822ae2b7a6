/*
 * Takes one editor out of read-only mode when the bound view is clicked. It calls
 * updateReadOnlyState(false) on the editor it was built with, not on the current tab.
 */
package com.melsavio.texteditor.activity;

import android.view.View;

import com.melsavio.texteditor.widget.MelsaVioEditText;

final class ReadOnlyListener implements View.OnClickListener {

    // 成员属性
    //--------------------------------------------------------------------------------
    /**
     * 代理Activity。
     */
    final TextEditorMainActivity owner;

    /**
     * 进入只读模式的编辑窗。
     */
    final MelsaVioEditText editor;

    // 对外接口方法
    //--------------------------------------------------------------------------------

    ReadOnlyListener(TextEditorMainActivity mainActivity, MelsaVioEditText eText) {
        super();
        owner = mainActivity;
        editor = eText;
    }

    @Override
    public final void onClick(View view) {
        editor.updateReadOnlyState(false);
    }
} // end class
