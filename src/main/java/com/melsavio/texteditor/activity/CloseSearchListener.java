/*
 * Closes the search bar when its close button is tapped. It calls SearchBar.hideSearch, which
 * cancels pending search messages, clears both inputs and cancels any search in the current
 * editor.
 */
package com.melsavio.texteditor.activity;

import android.view.View;

/**
 * 点击×，关闭搜索
 *
 */
final class CloseSearchListener implements View.OnClickListener {

    // 成员属性
    //--------------------------------------------------------------------------------
    /**
     * 被代理的搜索栏。
     */
    final SearchBar owner;

    // 对外接口方法
    //--------------------------------------------------------------------------------

    CloseSearchListener(SearchBar searchBar) {
        super();
        owner = searchBar;
    }

    @Override
    public final void onClick(View v) {
        owner.hideSearch();
    }
}
