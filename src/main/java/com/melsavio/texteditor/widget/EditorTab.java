/*
 * Binds one tab indicator to one edit text view and drives closing it. When the text is modified
 * and writable, it asks whether to save; otherwise it removes the view and the tab from
 * TabManager. Follow-up work goes to EditorTabHandler as messages: 20022 shows the progress
 * dialog, 20023 resets the editor and 20024 discards the file. The tab is the indicator's callback
 * and also the save listener given to the edit text, so onTabSave closes its dialogs and progress
 * and, after a successful save with closeTab, removes the tab. showProgress, hideProgress and the
 * handler share the progressDialog field.
 */
package com.melsavio.texteditor.widget;

import android.app.ProgressDialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melsavio.texteditor.R;
import com.melsavio.texteditor.activity.TextEditorMainActivity;
import com.melsavio.texteditor.dialog.CommonDialog;
import com.melsavio.texteditor.util.FileUtils;

public final class EditorTab implements TabIndicatorCallback, OnTabSaveListener {
    public MelsaVioEditText editText;
    final TabIndicator tabState;
    public boolean modified = false;
    CommonDialog saveDialog = null;
    CommonDialog unsavedDialog = null;
    ProgressDialog progressDialog = null;
    private Handler handler;
    CommonDialog reloadDialog = null;
    LinearLayout tabContainer;
    TextEditorMainActivity activity;
    public EditorTab(TabIndicator tabState, View editText, String fileName, 
        String title, LinearLayout container, TextEditorMainActivity activity) {
        this.handler = new EditorTabHandler(this);
        this.activity = activity;
        // Fetched on every construction but used only when both title and fileName are empty. For
        // example, title "" and fileName "a.txt" give the title "a.txt".
        String localFileName = TabManager.getInstance().nextNewFileName();
        if (TextUtils.isEmpty(title)) {
            if (!TextUtils.isEmpty(fileName)) {
                title = fileName;
            } else {
                title = localFileName;
            }
        }
        this.tabContainer = container;
        tabState.title = title;
        tabState.titleView.setText(tabState.title);
        this.tabState = tabState;
        this.tabState.callback = this;
        this.editText = (MelsaVioEditText) editText;
        // This tab goes in as the save listener, so the edit text's saves report back to
        // onTabSave.
        this.editText.setupFile(fileName, this.tabState, this);
        this.editText.setActivity(activity);
        // Only a warning: the tab is still built when space is low.
        if (!FileUtils.hasEnoughSpace()) {
            Toast.makeText(activity,
                R.string.not_enough_space, Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public final boolean closeWithConfirm() {
        TabManager tabManager = TabManager.getInstance();
        // Activates the tab first, so the save dialog belongs to the visible tab.
        tabManager.activateTab(this);
        if (tabManager.tabs.contains(this)) {
            int position = tabManager.tabs.indexOf(this);
            // The index comes from TabManager's list and is stored in the dialog's listener, so a
            // later save targets this tab. The method always returns false.
            confirmSaveAndClose(position);
        }
        return false;
    }
    @Override
    public final boolean close() {
        // 关闭
        TabManager tabManager = TabManager.getInstance();
        tabManager.activateTab(this);
        activity.dismissPopups();
        tabContainer.removeView(this.editText);
        // Closes without asking, even when the text is modified.
        editText.reopenFile();
        if (tabManager.tabs.contains(this)) {
            tabManager.removeTab(this);
        }
        return false;
    }
    @Override
    public final void setModified(boolean modified) {
        this.modified = modified;
    }
    @Override
    public final void onTabSave(boolean closeTab, boolean result) {
        // Progress and both dialogs are closed whether or not the save worked.
        hideProgress();
        if(saveDialog != null) {
            saveDialog.dismiss();
            saveDialog = null;
        }
        if(unsavedDialog != null) {
            unsavedDialog.dismiss();
            unsavedDialog = null;
        }
        if (result) {
            // Every successful save adds the file to the recent list, including saves that keep
            // the tab open.
            TabManager.getInstance().addRecentFile(editText.getFileName());
        }
        if (result && closeTab) {
            activity.dismissPopups();
            tabContainer.removeView(this.editText);
            TabManager.getInstance().removeTab(this);
            // The discard is posted rather than called, so it runs after this callback returns.
            handler.sendEmptyMessage(20024);
        }
    }
    /**
     * Removes only the view and resets the editor through 20023. The tab stays in TabManager.
     */
    public final void onSaveFailedDismiss() {
        activity.dismissPopups();
        tabContainer.removeView(editText);
        handler.sendEmptyMessage(20023);
    }
    public final void showEditText() {
        activity.dismissPopups();
        // The guard keeps the view from being added twice; Android throws IllegalStateException
        // when a view that already has a parent is added again.
        if (tabContainer.indexOfChild(editText) < 0) {
            tabContainer.addView(editText);
        }
        editText.clearContent();
    }
    public final void confirmSaveAndClose(int position) {
        // 关闭文件, 弹出确认对话框
        if (editText.isModified() && !editText.getReadOnly()) {
            SaveDialogClickListener saveDialogClickListener =
                new SaveDialogClickListener(this, position);
            // The dialog is reused: it is dismissed and then set up again with a new listener for
            // the current position.
            if (saveDialog == null) {
                saveDialog = new CommonDialog(activity);
            } else {
                saveDialog.dismiss();
            }
            saveDialog.setTitle(R.string.save_dlg_title);
            saveDialog.setCancelable(true);
            saveDialog.setContent(activity.getResources().getString(R.string.save_dlg_msg));
            saveDialog.setLeftButtonText(activity.getResources().getString(R.string.cancel));
            saveDialog.setRightButtonText(activity.getResources().getString(R.string.save));
            saveDialog.setMiddleButtonText(activity.getResources().getString(R.string.not_save));
            saveDialog.setLeftButtonListener(saveDialogClickListener);
            saveDialog.setRightButtonListener(saveDialogClickListener);
            saveDialog.setMiddleButtonListener(saveDialogClickListener);
            CommonDialog dialog = saveDialog;
            CommonDialog.reset();
            dialog.show();
        } else {
            // 直接关闭
            activity.dismissPopups();
            tabContainer.removeView(editText);
            TabManager.getInstance().removeTab(this);
            handler.sendEmptyMessage(20024);
        }
    }
    final void showProgress(boolean closeTab) {
        // A new dialog is built only when none is showing. Its show is posted 300 ms later, so a
        // save that finishes first never shows it.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(activity, R.style.progress_dialog);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIcon(R.mipmap.ic_launcher);
            progressDialog.setTitle(R.string.wait_title);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The spinner can be cancelled only during a save that closes the tab.
            progressDialog.setCancelable(closeTab);
            // 延迟显示进度框
            handler.sendEmptyMessageDelayed(20022, 300L);
        }
    }
    final void hideProgress() {
        // Must come before the field is nulled, or a queued 20022 would call show on null.
        handler.removeMessages(20022);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
