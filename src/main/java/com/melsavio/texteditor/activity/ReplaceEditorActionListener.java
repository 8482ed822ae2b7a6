/*
 * Replaces one match in the current editor when the replace box's IME action or Enter key fires.
 * It applies the same checks as the replace-one button in ActionClickListener.
 */
package com.melsavio.texteditor.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import com.melsavio.texteditor.widget.MelsaVioEditText;

/**
 * 处理监听替换输入框。
 *
 */
final class ReplaceEditorActionListener implements TextView.OnEditorActionListener {

    // 成员属性
    //--------------------------------------------------------------------------------
    /**
     * 被代理的搜索栏。
     */
    final SearchBar owner;

    // 对外接口方法
    //--------------------------------------------------------------------------------

    ReplaceEditorActionListener(SearchBar searchBar) {
        super();
        owner = searchBar;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId,
            KeyEvent event) {
        // A null event comes from an IME action; for hardware keys only the down press acts, so
        // the matching up press does not replace a second time.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            String replaceString = owner.replaceInput.getText().toString();
            String searchString = owner.searchInput.getText().toString();
            if (!TextUtils.isEmpty(replaceString)
                    && !replaceString.equals(searchString)) {
                MelsaVioEditText currentEditText = owner.tabHosts.getCurrentEditor();
                if (currentEditText != null) {
                    currentEditText.replaceOnce(searchString, replaceString);
                }
                owner.replaceInput.requestFocus();
            }
        }
        // Returning true consumes every action, key-up events included, so the field's default
        // editor-action handling never runs.
        return true;
    }
}
