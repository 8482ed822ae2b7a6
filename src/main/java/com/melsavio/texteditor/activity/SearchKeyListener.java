/*
 * Starts a search from the search box's editor action. A null event, as sent by an IME action,
 * posts 1001, which also hides the keyboard. A hardware key-down posts 1004, which searches but
 * keeps the keyboard up. Key-up events do nothing, but returning true still consumes them.
 */
package com.melsavio.texteditor.activity;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * 处理搜索栏输入框的事件
 */
final class SearchKeyListener implements TextView.OnEditorActionListener {

    // 成员属性
    //--------------------------------------------------------------------------------
    /**
     * 被代理的搜索栏。
     */
    final SearchBar owner;

    // 对外接口方法
    //--------------------------------------------------------------------------------

    SearchKeyListener(SearchBar searchBar) {
        super();
        owner = searchBar;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (event == null) {
            owner.handler.removeMessages(1001);
            owner.handler.sendEmptyMessage(1001);
            owner.handler.removeMessages(1000);
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            owner.handler.removeMessages(1004);
            owner.handler.sendEmptyMessage(1004);
            owner.handler.removeMessages(1000);
        }

        return true;
    }
}
