/*
 * Builds the editor's tab bar and turns user actions into work on the open file tabs. It inflates
 * a layout with a tab strip, a tab-list button and an add button, and wires them to the shared
 * TabManager singleton. The host stores the strip, the popup list, the activity and the text
 * container in that manager, so its public methods act on the manager's tabs list and currentIndex
 * rather than on fields of their own. Saving, opening, charset reloads and closing go through
 * EditorTab and MelsaVioEditText, and some of them ask the user first with a reused CommonDialog.
 * Open file names are written to preferences under "last_file_list" as a JSON array. Restoring
 * them is queued on the manager's handler.
 */
package com.melsavio.texteditor.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.melsavio.texteditor.R;
import com.melsavio.texteditor.activity.TextEditorMainActivity;
import com.melsavio.texteditor.dialog.CommonDialog;
import com.melsavio.texteditor.prefs.PreferenceHelper;
import com.melsavio.texteditor.util.FileSizeUtils;
import com.melsavio.texteditor.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * TabHost
 */
public class MelsaVioTabHosts extends LinearLayout {

    /**
     * The strip that holds the tab views; onSizeChanged caps its width to the room the two buttons
     * leave free.
     */
    private MelsaVioTabWidget tabWidget;
    private View addButton;

    /**
     * Shared singleton, so every host instance reads and writes the same tabs, index, popup and
     * handler.
     */
    TabManager tabManager;
    ImageButton tabListButton = null;

    // Shows the tab list popup below the list button and scrolls to the current tab.
    static void showTabList(MelsaVioTabHosts hosts) {
        TabManager tabManager = hosts.tabManager;
        ImageButton tabListButton = hosts.tabListButton;
        // Nothing is shown when there are no tabs, or when the layout had no tab strip and the
        // popup was never built.
        if (tabManager.popupWindow != null && tabManager.tabs.size() > 0) {
            tabManager.popupWindow.showAsDropDown(tabListButton);
            // Scrolls the list to the selected tab so its row is visible when the popup opens.
            tabManager.tabListView.smoothScrollToPosition(tabManager.currentIndex);
        }
    }

    public MelsaVioTabHosts(Context context) {
        super(context);
        init();
    }

    public MelsaVioTabHosts(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        tabManager = TabManager.getInstance();
        // The layout is inflated with no parent and then added, so this LinearLayout wraps it as a
        // single child.
        View tabHost = inflate(getContext(),R.layout.melsavio_tabs_host,null);
        addView(tabHost);
        tabWidget = (MelsaVioTabWidget) tabHost.findViewById(R.id.tabWidgets);
        // The popup, its list and the selection listener are built only when the layout holds a
        // tab strip; otherwise popupWindow stays null and showTabList does nothing.
        if (tabWidget != null) {
            tabManager.tabWidget = tabWidget;
            Context applicationContext = tabWidget.getContext().getApplicationContext();
            // The adapter is given the manager's tabs list itself, not a copy, so the popup lists
            // whatever tabs the manager holds.
            TabListAdapter adapter = new TabListAdapter(tabManager, applicationContext, tabManager.tabs);
            View listContent = LayoutInflater.from(applicationContext.getApplicationContext())
                    .inflate(R.layout.tab_list_view, null);
            tabManager.popupWindow = new PopupWindow(tabManager.tabContainer);
            tabManager.popupWindow.setContentView(listContent);
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the popup takes the size of the list
            // content.
            tabManager.popupWindow.setWidth(-2);
            tabManager.popupWindow.setHeight(-2);
            tabManager.tabListView = (ListView) listContent.findViewById(R.id.list);
            tabManager.tabListView.setAdapter(adapter);
            tabManager.tabListView.setOnItemClickListener(new TabItemClickListener(tabManager));
            tabManager.popupWindow.setFocusable(true);
            tabManager.popupWindow.setOutsideTouchable(true);
            // A PopupWindow needs a background drawable before touches outside it can dismiss it;
            // together with the two flags above, this lets an outside tap close the list.
            tabManager.popupWindow.setBackgroundDrawable(new BitmapDrawable());
            tabManager.tabWidget.setTabSelectionListener(new TabSelectListener(tabManager));
        }

        tabListButton = (ImageButton) tabHost.findViewById(R.id.tab_list_btn);
        tabListButton.setOnClickListener(new HostBackClickListener(this));
        addButton = tabHost.findViewById(R.id.add_btn);
        addButton.setOnClickListener(new HostActionClickListener(this));
    }


    public void setActivity(TextEditorMainActivity activity) {
        tabManager.activity = activity;
    }

    public void setTextViewContainer(LinearLayout textViewContainer) {
        tabManager.tabContainer = textViewContainer;
    }

    public MelsaVioEditText getCurrentEditor() {
        return tabManager.getCurrentEditText();
    }

    public final MelsaVioEditText getEditorAt(int tabIndex) {
        return tabManager.getEditTextAt(tabIndex);
    }

    public final void saveTab(int tabIndex, boolean newFile) {
        TabManager tabManager = this.tabManager;
        // A negative index means the current tab. Any other index must be below tabs.size(), or
        // get() throws.
        int index = tabIndex < 0 ? tabManager.currentIndex : tabIndex;
        EditorTab tab = (EditorTab) tabManager.tabs.get(index);
        if (tab != null && tab.editText != null) {
            if (tab.editText.getReadOnly()) {
                tab.onTabSave(newFile, true);
            } else {
                // The progress indicator is turned on before the save starts because
                // saveWithBackup reports through a callback.
                tab.showProgress(true);
                // The size and the saved toast come once the save has finished, and only when it
                // succeeded; a read-only tab writes nothing and reports nothing.
                tab.editText.saveWithBackup(newFile, (close, success) -> {
                    if (success) {
                        // The size is read from the saved path and later passed to the activity
                        // for display.
                        String fileSize = FileSizeUtils.getFileSize(tab.editText.getFileName());
                        TextEditorMainActivity activity = tab.activity;
                        MelsaVioEditText editText = tab.editText;
                        // When the saved path reports "0B", the app's external files directory is
                        // searched instead. Any file whose name contains the text before the first
                        // dot of the saved name counts as a match, and the last match in listing
                        // order wins. For example, "notes.txt" gives "notes", which matches both
                        // "notes.bak" and "mynotes.md".
                        if (fileSize.equals("0B")) {
                            String dirPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/"
                                    + activity.getPackageName() + "/files";
                            File dir = new File(dirPath);
                            if (dir.isDirectory()) {
                                for (File file : dir.listFiles()) {
                                    String name = new File(editText.getFileName()).getName();
                                    // Names without a dot are skipped, so they never replace the
                                    // "0B" size.
                                    if (name.contains(".")) {
                                        String baseName = name.substring(0, name.indexOf("."));
                                        if (file.getName().contains(baseName)) {
                                            fileSize = FileSizeUtils.getFileSize(file.getPath());
                                        }
                                    }
                                }
                            }
                        }
                        // The size string goes to the activity's handler as message 2. The search
                        // above runs before this, so the message carries whatever size the search
                        // settled on.
                        if (tab.activity.mainHandler != null) {
                            Message message = new Message();
                            message.obj = fileSize;
                            message.what = 2;
                            tab.activity.mainHandler.sendMessage(message);
                        }
                        ToastUtils.show(tab.activity, tab.activity.getResources().getString(R.string.save_toast_ok));
                    }
                    // Called for both success and failure, with the close flag the save callback
                    // supplied.
                    tab.onTabSave(close, success);
                });
            }
        }
    }

    public final void openFile(final String pathName, int tabIndex,
                               boolean newFile, String encoding) {
        TabManager tabManager = this.tabManager;
        // As in saveTab, a negative index selects the current tab.
        if (tabIndex < 0) {
            tabIndex = tabManager.currentIndex;
        }
        // An empty tab list or an index past its end makes the call do nothing.
        if (tabManager.tabs != null && tabManager.tabs.size() > 0 && tabIndex < tabManager.tabs.size()) {
            EditorTab tab = (EditorTab) tabManager.tabs.get(tabIndex);
            if (tab != null) {
                // Looks for another tab already holding this path, so that it can be backed up or
                // handed to the dialog listener.
                int existingIndex = tabManager.findTabByFileName(pathName, false);
                MelsaVioEditText existingEditText = null;
                if (existingIndex >= 0) {
                    existingEditText = tabManager.getEditTextAt(existingIndex);
                }
                // When the target path already exists on disk, the user must confirm before
                // anything is written. The listener receives every argument so it can finish the
                // open after the answer.
                if (new File(pathName).exists()) {
                    UnsavedDialogClickListener listener = new UnsavedDialogClickListener(tab, existingEditText, pathName,
                            tabIndex, newFile, encoding);
                    // Each tab keeps one dialog and reuses it; a dialog still showing is dismissed
                    // before it is set up again.
                    if (tab.unsavedDialog == null) {
                        tab.unsavedDialog = new CommonDialog(tab.activity);
                    } else {
                        tab.unsavedDialog.dismiss();
                    }
                    tab.unsavedDialog.setTitle(tab.activity.getResources().getString(R.string.save_dlg_title));
                    tab.unsavedDialog.setCancelable(true);
                    tab.unsavedDialog.setContent(tab.activity.getResources().getString(R.string.replace_dlg_msg));
                    tab.unsavedDialog.setRightButtonText(tab.activity.getResources().getString(R.string.yes));
                    tab.unsavedDialog.setMiddleButtonText(tab.activity.getResources().getString(R.string.no));
                    // Both the "no" and "yes" buttons report to the same listener, which must tell
                    // them apart itself.
                    tab.unsavedDialog.setMiddleButtonListener(listener);
                    tab.unsavedDialog.setRightButtonListener(listener);
                    tab.unsavedDialog.show();
                } else {
                    // The path is new, so the save starts at once. A tab already holding that path
                    // is backed up before the write.
                    tab.showProgress(true);
                    if (existingEditText != null) {
                        existingEditText.backupFile();
                    }
                    tab.editText.saveFile(pathName, tabIndex, newFile, encoding, tab);
                }
            }
        }
    }

    public final void promptCharset(String charset) {
        TabManager tabManager = this.tabManager;
        // Acts only when the current index points at a real tab.
        if (tabManager.currentIndex >= 0 && tabManager.currentIndex < tabManager.tabs.size()) {
            EditorTab tab = (EditorTab) tabManager.tabs.get(tabManager.currentIndex);
            // Charsets the editor rejects are ignored without any prompt.
            if (tab.editText.canChangeCharset(charset)) {
                // Some charset changes need a yes/no confirmation through the tab's reused reload
                // dialog; the others reload the file at once in the new charset.
                if (tab.editText.needsCharsetConfirm(charset)) {
                    ReloadDialogClickListener listener = new ReloadDialogClickListener(tab, charset);
                    if (tab.reloadDialog == null) {
                        tab.reloadDialog = new CommonDialog(tab.activity);
                    } else {
                        tab.reloadDialog.dismiss();
                    }
                    tab.reloadDialog.setTitle(tab.activity.getResources().getString(R.string.save_dlg_title));
                    tab.reloadDialog.setCancelable(true);
                    tab.reloadDialog.setContent(tab.activity.getResources().getString(R.string.charset_dlg_msg));
                    tab.reloadDialog.setRightButtonText(tab.activity.getResources().getString(R.string.yes));
                    tab.reloadDialog.setMiddleButtonText(tab.activity.getResources().getString(R.string.no));
                    tab.reloadDialog.setMiddleButtonListener(listener);
                    tab.reloadDialog.setRightButtonListener(listener);
                    tab.reloadDialog.show();
                } else {
                    tab.showProgress(false);
                    tab.editText.resetFile(charset);
                }
            }
        }
    }

    public final void closeAllTabs() {
        tabManager.closeAllTabs();
    }

    public final void reset() {
    }

    public final void saveRecentFiles(Context context) {
        TabManager tabManager = this.tabManager;
        // The current editor is reset before the tabs are saved.
        if (tabManager.getCurrentEditText() != null) {
            tabManager.getCurrentEditText().resetEditor();
        }
        JSONArray files = new JSONArray();
        for (EditorTab tab : (ArrayList<EditorTab>) tabManager.tabs) {
            MelsaVioEditText editText = tab.editText;
            String fileName = editText.getFileName();
            if (!TextUtils.isEmpty(fileName)) {
                // A new file with no characters is discarded and left out of the saved list, so
                // empty drafts are not reopened next time.
                if (editText.isNewFile() && !(editText.getCharCount() > 0)) {
                    editText.discardFile();
                    continue;
                }
                files.put(fileName);
            }
        }
        // An empty list is stored as "" rather than "[]".
        String value = files.length() > 0 ? files.toString() : "";
        PreferenceHelper.getInstance(context).putString("last_file_list", value);
    }

    public final void saveUnsavedFiles(Context context) {
        TabManager tabManager = this.tabManager;
        JSONArray files = new JSONArray();
        for (EditorTab tab : (ArrayList<EditorTab>) tabManager.tabs) {
            MelsaVioEditText editText = tab.editText;
            String fileName = editText.getFileName();
            // Keeps the same files as saveRecentFiles: named files that are either not new or hold
            // text. Unlike saveRecentFiles, it does not reset the editor or discard empty new
            // files. Both methods overwrite the same preference key.
            if (!TextUtils.isEmpty(fileName) && (!editText.isNewFile() || editText.getCharCount() > 0)) {
                files.put(fileName);
            }
        }
        String value = files.length() > 0 ? files.toString() : "";
        PreferenceHelper.getInstance(context).putString("last_file_list", value);
    }

    public final void addRecentFile(String pathName, String encoding) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TabManager tabManager = this.tabManager;
        // Files already open in a tab are not added a second time.
        if (tabManager.findTabByFileName(pathName, true) < 0) {
            View view = inflater.inflate(R.layout.edit_text, tabManager.tabWidget, false);
            TabIndicator indicator = tabManager.createTabIndicator();
            EditorTab tab = new EditorTab(indicator, view, pathName, encoding, tabManager.tabContainer,
                    tabManager.activity);
            if (!tabManager.tabs.contains(tab) && tabManager.tabWidget != null) {
                if (tabManager.currentIndex >= 0 && tabManager.currentIndex < tabManager.tabs.size()) {
                    ((EditorTab) tabManager.tabs.get(tabManager.currentIndex)).onSaveFailedDismiss();
                }
                // The new tab goes to position 0 in both the list and the strip, so list and view
                // indices stay aligned.
                tabManager.tabs.add(0, tab);
                tabManager.tabWidget.addTabAtStart(tab.tabState.view);
                ((EditorTab) tabManager.tabs.get(0)).showEditText();
                // The new tab becomes current without firing the selection listener, since the
                // list and the strip were already updated here.
                tabManager.currentIndex = 0;
                tabManager.tabWidget.setCurrentTabNoCallBack(tabManager.currentIndex);
                MelsaVioEditText editText = tab.editText;
                // The file name is recorded with the manager, and the editor's read-only state is
                // then refreshed.
                tabManager.addRecentFile(editText.getFileName());
                editText.updateReadOnlyState(true);
            }
        }
    }

    public final void setRecentFiles(List files) {
        TabManager tabManager = this.tabManager;
        // The files are only queued here. Message 20025 on the manager's handler processes them
        // later, and loadingFiles stays true until then.
        tabManager.pendingFiles = files;
        tabManager.loadingFiles = true;
        tabManager.handler.sendEmptyMessage(20025);
    }

    public final boolean hasRecentFiles() {
        boolean result = false;
        if (this.tabManager != null) {
            TabManager tabManager = this.tabManager;
            // Returns true while a load is in progress or files are still queued, including the
            // time before the handler runs.
            if (tabManager.loadingFiles
                    || tabManager.pendingFiles != null && tabManager.pendingFiles.size() > 0) {
                result = true;
            }
        }
        return result;
    }

    public final void notifyCurrentTab() {
        TabManager tabManager = this.tabManager;
        // With a valid current tab, that tab is asked to confirm saving and then close.
        if (tabManager.tabs != null && tabManager.currentIndex >= 0
                && tabManager.currentIndex < tabManager.tabs.size()) {
            ((EditorTab) tabManager.tabs.get(tabManager.currentIndex)).confirmSaveAndClose(tabManager.currentIndex);
        }
    }

    public final int countMatches(String query) {
        TabManager tabManager = this.tabManager;
        // Returns 0 when there is no current editor.
        return tabManager.getCurrentEditText() != null
                ? tabManager.getCurrentEditText().countMatches(query) : 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Both buttons are assumed to sit in a RelativeLayout, because their params are cast to
        // RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) tabListButton.getLayoutParams();
        RelativeLayout.LayoutParams addParams = (RelativeLayout.LayoutParams) addButton.getLayoutParams();
        // The strip gets the host width minus both buttons and their left and right margins. For
        // example, w = 1080 with two 96-pixel buttons and 8-pixel margins on each side gives 1080
        // - (32 + 192) = 856.
        int totalWidth = listParams.leftMargin + listParams.rightMargin
                + addParams.leftMargin + addParams.rightMargin
                + tabListButton.getMeasuredWidth()
                + addButton.getMeasuredWidth();
        tabWidget.setMaxWidth(w - totalWidth);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TabManager tabManager = this.tabManager;
        if (tabManager.popupWindow != null) {
            // The popup is closed so it does not stay anchored to a button whose position may have
            // moved.
            tabManager.popupWindow.dismiss();
        }
        // Removing the pending 20023 first means several quick configuration changes lead to a
        // single message, 500 ms after the last one.
        tabManager.handler.removeMessages(20023);
        tabManager.handler.sendEmptyMessageDelayed(20023, 500L);
    }

}
