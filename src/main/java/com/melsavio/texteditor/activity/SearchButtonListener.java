/*
 * Runs a search when the search button is tapped by posting 1001, which searches the current
 * editor and hides the keyboard.
 */
package com.melsavio.texteditor.activity;

import android.view.View;

/**
 * 点击搜索按钮，更新搜索结果
 */
final class SearchButtonListener implements View.OnClickListener {

    // 成员属性
    //--------------------------------------------------------------------------------
    /**
     * 被代理的搜索栏。
     */
    final SearchBar owner;

    // 对外接口方法
    //--------------------------------------------------------------------------------

    SearchButtonListener(SearchBar searchBar) {
        super();
        owner = searchBar;
    }

    @Override
    public final void onClick(View v) {
        owner.handler.removeMessages(1001);
        owner.handler.sendEmptyMessage(1001);
        // This drops only a wait-dialog timer that is already queued; the 1001 handler posts its
        // own timer when the search starts.
        owner.handler.removeMessages(1000);
    }
}
