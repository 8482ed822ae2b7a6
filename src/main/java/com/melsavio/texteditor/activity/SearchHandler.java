/*
 * Runs search-bar work on the main looper for a SearchBar it reaches through a WeakReference, and
 * does nothing once the bar has been collected. Message 1000 shows the wait spinner, which is
 * built once and stored on the bar for reuse. Messages 1001 and 1004 search the current editor for
 * the search box text, and 1001 also hides the keyboard. Each search posts 1000 with a one-second
 * delay, and the bar's completion callbacks remove it, so short searches show no dialog.
 */
package com.melsavio.texteditor.activity;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.melsavio.texteditor.R;
import com.melsavio.texteditor.util.KeyboardUtils;
import com.melsavio.texteditor.widget.MelsaVioEditText;

import java.lang.ref.WeakReference;

/**
 * 处理回调到主线程的消息
 *
 */
final class SearchHandler extends Handler {

    // 成员属性
    //--------------------------------------------------------------------------------
    /**
     * 搜索栏的弱引用。
     */
    private final WeakReference reference;

    // 对外接口方法
    //--------------------------------------------------------------------------------

    /**
     * 构造函数。
     */
    SearchHandler(WeakReference reference, Looper mainLooper) {
        super(mainLooper);
        this.reference = reference;
    }

    @Override
    public final void handleMessage(Message msg) {
        // 1、获取代理对象。
        // 2、处理消息。
        SearchBar searchBar = (SearchBar) reference.get();
        if (searchBar != null) {
            ProgressDialog progressDialog;
            switch (msg.what) {
                case 1000:
                    progressDialog = searchBar.waitDialog;
                    if (progressDialog != null) {
                        // A dialog kept from an earlier run is shown again instead of being
                        // rebuilt.
                        progressDialog.show();
                    } else {
                        progressDialog = new ProgressDialog(searchBar.activity,
                                R.style.progress_dialog);
                        progressDialog
                                .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setIcon(R.mipmap.ic_launcher);
                        progressDialog.setTitle(R.string.wait_title);
                        progressDialog.setIndeterminate(true);
                        progressDialog
                                .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        // Being cancelable lets the back key dismiss the spinner, which triggers
                        // WaitCancelListener to cancel the search in the current editor.
                        progressDialog.setCancelable(true);
                        progressDialog
                                .setOnCancelListener(new WaitCancelListener(
                                        searchBar));
                        progressDialog.show();
                        // Storing the dialog on the bar lets dismissWaitDialog close it and lets
                        // later 1000 messages reuse it.
                        searchBar.waitDialog = progressDialog;
                    }
                    break;
                case 1004:
                case 1001:
                    // 立刻搜索。
                    String keywords = searchBar.searchInput.getText()
                            .toString();
                    MelsaVioEditText currentEditText = searchBar.tabHosts
                            .getCurrentEditor();
                    // With no current editor or an empty box, no search runs and no timer is
                    // posted; for example, 1001 with an empty box only hides the keyboard.
                    if (currentEditText != null && !TextUtils.isEmpty(keywords)) {
                        // The timer is posted before searchAndSelect, so a completion callback
                        // that arrives synchronously can still remove it; posted afterwards, it
                        // would survive and show the dialog.
                        sendEmptyMessageDelayed(1000,
                                SearchBarConstants.SHOW_WAIT_TIMEOUT);
                        currentEditText.searchAndSelect(keywords, searchBar);
                    }
                    // 1004 comes from hardware key presses in the search box and keeps the
                    // keyboard up; 1001 comes from the button or IME action and hides it.
                    if (msg.what == 1001) {
                        KeyboardUtils.hideKeyboard(
                                searchBar.activity.getApplicationContext(),
                                searchBar.searchInput);
                    }
                    break;
            }
        }
    }
}
