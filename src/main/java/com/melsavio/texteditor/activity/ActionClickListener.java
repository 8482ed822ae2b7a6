/*
 * Handles clicks on the search bar's up and down arrows and its replace-one and replace-all
 * buttons. It reads the search and replace text from the owning SearchBar and sends it to
 * whichever editor tab is current. The arrows step through matches and then hide the keyboard.
 * Both replace buttons act only when the replacement is non-empty and differs from the search
 * text. Replace-all also queues message 1000 on the bar's handler, which shows a wait dialog after
 * a delay.
 */
package com.melsavio.texteditor.activity;

import android.text.TextUtils;
import android.view.View;

import com.melsavio.texteditor.R;
import com.melsavio.texteditor.util.KeyboardUtils;
import com.melsavio.texteditor.widget.MelsaVioEditText;

/**
 * 搜索界面的按钮监听事件
 *
 */
final class ActionClickListener implements View.OnClickListener {

    // 成员属性
    //--------------------------------------------------------------------------------
    /**
     * 被代理的搜索栏。
     */
    final SearchBar owner;

    // 对外接口方法
    //--------------------------------------------------------------------------------

    ActionClickListener(SearchBar searchBar) {
        super();
        owner = searchBar;
    }

    @Override
    public final void onClick(View v) {
        // The search text is read here once for every button; the two replace cases read it again
        // just before they use it.
        String searchString = owner.searchInput.getText().toString();
        switch (v.getId()) {
            case R.id.search_arrow_up:
                // An empty search string does nothing at all, so no find runs and the keyboard
                // stays up.
                if (!TextUtils.isEmpty(searchString)) {
                    MelsaVioEditText currentEditText = owner.tabHosts.getCurrentEditor();
                    if (currentEditText != null) {
                        currentEditText.findPrevious(searchString);
                        KeyboardUtils.hideKeyboard(owner.activity.getApplicationContext(),
                                owner.searchInput);
                    }
                }
            break;
            case R.id.search_arrow_down:
                if (!TextUtils.isEmpty(searchString)) {
                    MelsaVioEditText currentEditText = owner.tabHosts.getCurrentEditor();
                    if (currentEditText != null) {
                        currentEditText.findNext(searchString);
                        KeyboardUtils.hideKeyboard(owner.activity.getApplicationContext(),
                                owner.searchInput);
                    }
                }
            break;
            case R.id.replace_one:
                String replaceString = owner.replaceInput.getText().toString();
                searchString = owner.searchInput.getText().toString();
                // A replacement equal to the search text is skipped, since replacing "a" with "a"
                // changes nothing; an empty replacement is skipped as well.
                if (!TextUtils.isEmpty(replaceString)
                        && !replaceString.equals(searchString)) {
                    MelsaVioEditText currentEditText = owner.tabHosts.getCurrentEditor();
                    if (currentEditText != null) {
                        currentEditText.replaceOnce(searchString, replaceString);
                    }
                    // Focus goes back to the replace box even when there is no current editor.
                    owner.replaceInput.requestFocus();
                }
            break;
            case R.id.replace_all:
                replaceString = owner.replaceInput.getText().toString();
                searchString = owner.searchInput.getText().toString();
                // The wait dialog is scheduled for SHOW_WAIT_TIMEOUT (1000 ms) before
                // replaceAll() runs. onReplaceDone() removes it, even if the callback
                // comes back synchronously.
                if (!TextUtils.isEmpty(replaceString) && !replaceString.equals(searchString)) {
                    MelsaVioEditText currentEditText = owner.tabHosts.getCurrentEditor();
                    if (currentEditText != null) {
                        // Removing any pending 1000 first means repeated taps leave only one
                        // delayed dialog message queued.
                        owner.handler.removeMessages(1000);
                        owner.handler.sendEmptyMessageDelayed(1000,
                                SearchBarConstants.SHOW_WAIT_TIMEOUT);
                        currentEditText.replaceAll(searchString, replaceString, owner);
                    }
                    owner.replaceInput.requestFocus();
                }
            break;
            // Other view ids are ignored.
            default:
            break;
            }
    }
}
