package com.melsavio.texteditor.activity;

import android.content.DialogInterface;

import com.melsavio.texteditor.widget.MelsaVioEditText;

/**
 * 等待框被取消时，对当前编辑窗执行回撤操作。
 */
final class WaitCancelListener implements DialogInterface.OnCancelListener {

    // 成员属性
    //--------------------------------------------------------------------------------
    /**
     * 被代理的搜索栏。
     */
    final SearchBar owner;

    // 对外接口方法
    //--------------------------------------------------------------------------------

    WaitCancelListener(SearchBar searchBar) {
        super();
        owner = searchBar;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancels the search in whichever editor is current when the dialog is cancelled.
        MelsaVioEditText editor = owner.tabHosts.getCurrentEditor();
        if (editor != null) {
            editor.cancelSearch();
        }
    }
}
