/*
 * Switches the search bar to replace mode when the replace button is tapped. The bar slides in if
 * it is hidden, the replace box takes focus, and the keyboard shows after a delay.
 */
package com.melsavio.texteditor.activity;

import android.view.View;

/**
 * 响应替换按钮的事件
 */
final class ShowReplaceListener implements View.OnClickListener {

    // 成员属性
    //--------------------------------------------------------------------------------
    /**
     * 被代理的搜索栏。
     */
    final SearchBar owner;

    // 对外接口方法
    //--------------------------------------------------------------------------------

    ShowReplaceListener(SearchBar searchBar) {
        super();
        owner = searchBar;
    }

    @Override
    public final void onClick(View v) {
        owner.showReplaceMode();
    }
}
