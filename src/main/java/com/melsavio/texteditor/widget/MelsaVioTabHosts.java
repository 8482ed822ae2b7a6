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

    private MelsaVioTabWidget tabWidget;
    private View addButton;

    TabManager tabManager;
    ImageButton tabListButton = null;

    // Shows the tab list popup below the list button and scrolls to the current tab.
    static void showTabList(MelsaVioTabHosts hosts) {
        TabManager tabManager = hosts.tabManager;
        ImageButton tabListButton = hosts.tabListButton;
        if (tabManager.tabListPopup != null && tabManager.tabs.size() > 0) {
            tabManager.tabListPopup.showAsDropDown(tabListButton);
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
        View tabHost = inflate(getContext(),R.layout.melsavio_tabs_host,null);
        addView(tabHost);
        tabWidget = (MelsaVioTabWidget) tabHost.findViewById(R.id.tabWidgets);
        if (tabWidget != null) {
            tabManager.tabWidget = tabWidget;
            Context applicationContext = tabWidget.getContext().getApplicationContext();
            TabListAdapter adapter = new TabListAdapter(tabManager, applicationContext, tabManager.tabs);
            View listContent = LayoutInflater.from(applicationContext.getApplicationContext())
                    .inflate(R.layout.tab_list_view, null);
            tabManager.tabListPopup = new PopupWindow(tabManager.textViewContainer);
            tabManager.tabListPopup.setContentView(listContent);
            tabManager.tabListPopup.setWidth(-2);
            tabManager.tabListPopup.setHeight(-2);
            tabManager.tabListView = (ListView) listContent.findViewById(R.id.list);
            tabManager.tabListView.setAdapter(adapter);
            tabManager.tabListView.setOnItemClickListener(new TabListItemClickListener(tabManager));
            tabManager.tabListPopup.setFocusable(true);
            tabManager.tabListPopup.setOutsideTouchable(true);
            tabManager.tabListPopup.setBackgroundDrawable(new BitmapDrawable());
            tabManager.tabWidget.setTabSelectionListener(new TabSelectionHandler(tabManager));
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
        tabManager.textViewContainer = textViewContainer;
    }

    public MelsaVioEditText getCurrentEditor() {
        return tabManager.getCurrentEditText();
    }

    public final MelsaVioEditText getEditorAt(int tabIndex) {
        return tabManager.getEditTextAt(tabIndex);
    }

    public final void saveTab(int tabIndex, boolean newFile) {
        TabManager tabManager = this.tabManager;
        int index = tabIndex < 0 ? tabManager.currentIndex : tabIndex;
        EditorTab tab = (EditorTab) tabManager.tabs.get(index);
        if (tab != null && tab.editText != null) {
            if (tab.editText.getReadOnly()) {
                tab.saveAs(newFile, true);
            } else {
                tab.setBusy(true);
                tab.editText.save(newFile, tab);
            }
            String fileSize = FileSizeUtils.getFileSize(tab.editText.getFileName());
            TextEditorMainActivity activity = tab.activity;
            MelsaVioEditText editText = tab.editText;
            if (fileSize.equals("0B")) {
                String dirPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/"
                        + activity.getPackageName() + "/files";
                File dir = new File(dirPath);
                if (dir.isDirectory()) {
                    for (File file : dir.listFiles()) {
                        if (editText.getFileName().contains(".")) {
                            String baseName = editText.getFileName().substring(0,
                                    editText.getFileName().indexOf("."));
                            if (file.getName().contains(baseName)) {
                                fileSize = FileSizeUtils.getFileSize(file.getPath());
                            }
                        }
                    }
                }
            }
            if (tab.activity.mainHandler != null) {
                Message message = new Message();
                message.obj = fileSize;
                message.what = 2;
                tab.activity.mainHandler.sendMessage(message);
            }
            ToastUtils.show(tab.activity, tab.activity.getResources().getString(R.string.save_toast_ok));
        }
    }

    public final void openFile(final String pathName, int tabIndex,
                               boolean newFile, String encoding) {
        TabManager tabManager = this.tabManager;
        if (tabIndex < 0) {
            tabIndex = tabManager.currentIndex;
        }
        if (tabManager.tabs != null && tabManager.tabs.size() > 0 && tabIndex < tabManager.tabs.size()) {
            EditorTab tab = (EditorTab) tabManager.tabs.get(tabIndex);
            if (tab != null) {
                int existingIndex = tabManager.findTab(pathName, false);
                MelsaVioEditText existingEditText = null;
                if (existingIndex >= 0) {
                    existingEditText = tabManager.getEditTextAt(existingIndex);
                }
                if (new File(pathName).exists()) {
                    ReplaceFileListener listener = new ReplaceFileListener(tab, existingEditText, pathName,
                            tabIndex, newFile, encoding);
                    if (tab.replaceDialog == null) {
                        tab.replaceDialog = new CommonDialog(tab.activity);
                    } else {
                        tab.replaceDialog.dismiss();
                    }
                    tab.replaceDialog.setTitle(tab.activity.getResources().getString(R.string.save_dlg_title));
                    tab.replaceDialog.setCancelable(true);
                    tab.replaceDialog.setMessage(tab.activity.getResources().getString(R.string.replace_dlg_msg));
                    tab.replaceDialog.setPositiveText(tab.activity.getResources().getString(R.string.yes));
                    tab.replaceDialog.setNegativeText(tab.activity.getResources().getString(R.string.no));
                    tab.replaceDialog.setNegativeListener(listener);
                    tab.replaceDialog.setPositiveListener(listener);
                    tab.replaceDialog.show();
                } else {
                    tab.setBusy(true);
                    if (existingEditText != null) {
                        existingEditText.closeFile();
                    }
                    tab.editText.saveAs(pathName, tabIndex, newFile, encoding, tab);
                }
            }
        }
    }

    public final void promptCharset(String pathName) {
        TabManager tabManager = this.tabManager;
        if (tabManager.currentIndex >= 0 && tabManager.currentIndex < tabManager.tabs.size()) {
            EditorTab tab = (EditorTab) tabManager.tabs.get(tabManager.currentIndex);
            if (tab.editText.canChangeCharset(pathName)) {
                if (tab.editText.needsCharsetConfirm(pathName)) {
                    CharsetChangeListener listener = new CharsetChangeListener(tab, pathName);
                    if (tab.charsetDialog == null) {
                        tab.charsetDialog = new CommonDialog(tab.activity);
                    } else {
                        tab.charsetDialog.dismiss();
                    }
                    tab.charsetDialog.setTitle(tab.activity.getResources().getString(R.string.save_dlg_title));
                    tab.charsetDialog.setCancelable(true);
                    tab.charsetDialog.setMessage(tab.activity.getResources().getString(R.string.charset_dlg_msg));
                    tab.charsetDialog.setPositiveText(tab.activity.getResources().getString(R.string.yes));
                    tab.charsetDialog.setNegativeText(tab.activity.getResources().getString(R.string.no));
                    tab.charsetDialog.setNegativeListener(listener);
                    tab.charsetDialog.setPositiveListener(listener);
                    tab.charsetDialog.show();
                } else {
                    tab.setBusy(false);
                    tab.editText.changeCharset(pathName);
                }
            }
        }
    }

    public final void reloadAll() {
        tabManager.restoreTabs();
    }

    public final void reset() {
    }

    public final void saveRecentFiles(Context context) {
        TabManager tabManager = this.tabManager;
        if (tabManager.getCurrentEditText() != null) {
            tabManager.getCurrentEditText().saveState();
        }
        JSONArray files = new JSONArray();
        for (EditorTab tab : (ArrayList<EditorTab>) tabManager.tabs) {
            MelsaVioEditText editText = tab.editText;
            String fileName = editText.getFileName();
            if (!TextUtils.isEmpty(fileName)) {
                if (editText.isUntitled() && !editText.hasContent()) {
                    editText.discard();
                    continue;
                }
                files.put(fileName);
            }
        }
        String value = files.length() > 0 ? files.toString() : "";
        PreferenceHelper.getInstance(context).putString("last_file_list", value);
    }

    public final void saveUnsavedFiles(Context context) {
        TabManager tabManager = this.tabManager;
        JSONArray files = new JSONArray();
        for (EditorTab tab : (ArrayList<EditorTab>) tabManager.tabs) {
            MelsaVioEditText editText = tab.editText;
            String fileName = editText.getFileName();
            if (!TextUtils.isEmpty(fileName) && (!editText.isUntitled() || editText.hasContent())) {
                files.put(fileName);
            }
        }
        String value = files.length() > 0 ? files.toString() : "";
        PreferenceHelper.getInstance(context).putString("last_file_list", value);
    }

    public final void addRecentFile(String pathName, String encoding) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService("layout_inflater");
        TabManager tabManager = this.tabManager;
        if (tabManager.findTab(pathName, true) < 0) {
            View view = inflater.inflate(R.layout.edit_text, tabManager.tabWidget, false);
            TabIndicator indicator = tabManager.createIndicator();
            EditorTab tab = new EditorTab(indicator, view, pathName, encoding, tabManager.textViewContainer,
                    tabManager.activity);
            if (!tabManager.tabs.contains(tab) && tabManager.tabWidget != null) {
                if (tabManager.currentIndex >= 0 && tabManager.currentIndex < tabManager.tabs.size()) {
                    ((EditorTab) tabManager.tabs.get(tabManager.currentIndex)).hide();
                }
                tabManager.tabs.add(0, tab);
                tabManager.tabWidget.addTabAtStart(tab.indicator.rootView);
                ((EditorTab) tabManager.tabs.get(0)).show();
                tabManager.currentIndex = 0;
                tabManager.tabWidget.setCurrentTabNoCallBack(tabManager.currentIndex);
                MelsaVioEditText editText = tab.editText;
                tabManager.onTabAdded(editText.getFileName());
                editText.activate(true);
            }
        }
    }

    public final void setRecentFiles(List files) {
        TabManager tabManager = this.tabManager;
        tabManager.recentFiles = files;
        tabManager.restorePending = true;
        tabManager.handler.sendEmptyMessage(20025);
    }

    public final boolean hasRecentFiles() {
        boolean result = false;
        if (this.tabManager != null) {
            TabManager tabManager = this.tabManager;
            if (tabManager.restorePending
                    || tabManager.recentFiles != null && tabManager.recentFiles.size() > 0) {
                result = true;
            }
        }
        return result;
    }

    public final void notifyCurrentTab() {
        TabManager tabManager = this.tabManager;
        if (tabManager.tabs != null && tabManager.currentIndex >= 0
                && tabManager.currentIndex < tabManager.tabs.size()) {
            ((EditorTab) tabManager.tabs.get(tabManager.currentIndex)).refresh(tabManager.currentIndex);
        }
    }

    public final int findFileIndex(String pathName) {
        TabManager tabManager = this.tabManager;
        return tabManager.getCurrentEditText() != null
                ? tabManager.getCurrentEditText().findText(pathName) : 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) tabListButton.getLayoutParams();
        RelativeLayout.LayoutParams addParams = (RelativeLayout.LayoutParams) addButton.getLayoutParams();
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
        if (tabManager.tabListPopup != null) {
            tabManager.tabListPopup.dismiss();
        }
        tabManager.handler.removeMessages(20023);
        tabManager.handler.sendEmptyMessageDelayed(20023, 500L);
    }

}
