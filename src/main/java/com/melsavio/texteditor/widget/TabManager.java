/*
 * Process-wide singleton that owns the list of open EditorTab objects and keeps it in step with
 * MelsaVioTabWidget, which can hold fewer views than there are tabs; attachTabViews fills it up to
 * getMaxChildCount. currentIndex indexes the tab list and is mirrored to the widget through
 * setCurrentTabNoCallBack. Selecting a tab dismisses the previous one and shows the new one.
 * closeTab hands a tab to confirmSaveAndClose, while removeTab detaches it, corrects the index and
 * shows the new current tab after a delay through TabHandler. When the last tab goes, removeTab
 * clears stored state and temporary files and finishes the activity. Files that get opened are
 * also recorded in a recent-file list of at most ten paths.
 */
package com.melsavio.texteditor.widget;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melsavio.texteditor.R;
import com.melsavio.texteditor.activity.TextEditorMainActivity;
import com.melsavio.texteditor.db.TextEditorProvider;
import com.melsavio.texteditor.prefs.PreferenceHelper;
import com.melsavio.texteditor.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Tab 管理
 *
 */
public final class TabManager {

    ListView tabListView;

    /**
     * getInstance creates this lazily and without locking.
     */
    public static TabManager instance = null;

    public TextEditorMainActivity activity = null;

    /**
     * Set by closeAllTabs and never cleared here, so every later removeTab takes the immediate
     * path.
     */
    boolean quitting = false;

    /**
     * Open tabs in display order; loaded and promoted tabs are inserted at index 0.
     */
    ArrayList tabs = new ArrayList();

    /**
     * Starts at -1 and indexes the tab list, not just the widget's children.
     */
    int currentIndex = -1;

    MelsaVioTabWidget tabWidget = null;

    LinearLayout tabContainer = null;

    Handler handler = new TabHandler(this, Looper.getMainLooper());

    /**
     * Queue of paths that TabHandler's MSG_LOAD chain consumes head-first.
     */
    List pendingFiles = null;

    boolean loadingFiles = false;

    PopupWindow popupWindow = null;

    public static TabManager getInstance() {
        if (instance == null) {
            instance = new TabManager();
        }
        return instance;
    }

    /**
     * Scans every tab title that starts with the new-file prefix, parses the rest as a number and
     * returns the prefix followed by the largest number plus one. With prefix New, titles New 2
     * and New 5 give New 6, and no matching titles give New 1.
     */
    public final String nextNewFileName() {
        int maxNum = 0;
        for (int i = 0; ; i++) {
            String prefix =
                    ((activity == null) ? "New " : activity
                            .getString(R.string.tmp_file_name_pre_fix));
            String filename;
            if (i < tabs.size()) {
                filename = ((EditorTab) tabs.get(i)).tabState.getTitle();
                if (!TextUtils.isEmpty(filename) && filename.startsWith(prefix)) {
                    filename = filename.substring(prefix.length());
                    int fileNum = 0;
                    try {
                        // A non-numeric suffix makes Integer.valueOf throw, which leaves fileNum
                        // at 0.
                        fileNum = Integer.valueOf(filename);
                    } catch (Exception ignored) {
                    }

                    maxNum = Math.max(maxNum, fileNum);
                }
            } else {
                return prefix + (maxNum + 1);
            }
        }
    }

    /**
     * Compares each tab's file name case-insensitively and returns the first matching index or -1;
     * with update true it also makes that tab current.
     */
    public final int findTabByFileName(String fileName, boolean update) {
        Iterator iterator = tabs.iterator();
        while (iterator.hasNext()) {
            EditorTab editorTab = (EditorTab) iterator.next();
            if (fileName.equalsIgnoreCase(editorTab.editText.getFileName())) {
                int index = tabs.indexOf(editorTab);
                if (update) {
                    showTab(index);
                }
                return index;
            }
        }
        return -1;
    }

    /**
     * Ignores an index that is already current, negative or past the end. Otherwise it dismisses
     * the old tab if its index is valid, shows the new one and records it. The widget is not
     * touched here, so callers sync it themselves.
     */
    final void selectTab(int index) {
        if (index != currentIndex
                && index >= 0
                && index < tabs.size()) {
            EditorTab newTab = (EditorTab) tabs.get(index);
            if (currentIndex >= 0 && currentIndex <= tabs.size() -1) {
                EditorTab previousTab = (EditorTab) tabs.get(currentIndex);
                previousTab.onSaveFailedDismiss();
            }

            newTab.showEditText();
            currentIndex = index;
        }
    }

    public final MelsaVioEditText getCurrentEditText() {
        return getEditTextAt(currentIndex);
    }

    public final MelsaVioEditText getEditTextAt(int index) {
        if ((index >= 0) && (index < tabs.size())) {
            return ((EditorTab) tabs.get(index)).editText;
        }
        return null;
    }

    public final void activateTab(EditorTab tab) {
        if (tabs.contains(tab)) {
            int i = tabs.indexOf(tab);
            selectTab(i);
            tabWidget.setCurrentTabNoCallBack(i);
            currentIndex = i;
        }
    }

    private void showTab(int index) {
        if ((index >= 0) && (index < tabs.size())) {
            selectTab(index);
            tabWidget.setCurrentTabNoCallBack(index);
            currentIndex = index;
        }
    }

    final TabIndicator createTabIndicator() {
        return new TabIndicator(activity.getApplicationContext(), tabWidget);
    }

    /**
     * Appends the views of tabs from index childCount onward until the widget holds min(maxTabs,
     * tabCount) children. For example, 3 children, a maximum of 5 and 7 tabs attach tabs 3 and 4.
     * Returns whether any view was added.
     */
    public final boolean attachTabViews() {
        boolean result = false;
        if (tabWidget != null) {
            int childCount = tabWidget.getChildCount();
            int maxTabs = tabWidget.getMaxChildCount();
            int tabCount = tabs.size();
            if ((childCount < maxTabs) && (childCount < tabCount)) {
                int childMax = Math.min(maxTabs, tabCount);
                while (childCount < childMax) {
                    EditorTab editorTab = (EditorTab) tabs.get(childCount);
                    tabWidget.addView(editorTab.tabState.view);
                    childCount++;
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Once quitting is set, later removals show the new current tab at once instead of through a
     * delayed message.
     */
    public final void closeAllTabs() {
        // Only tab 0 is closed here; if that close reaches removeTab, the quitting branch there
        // calls back into this method, so tabs close one at a time.
        quitting = true;
        if (tabs.size() > 0) {
            showTab(0);
            closeTab(0);
        }
    }

    public final void removeTab(EditorTab tab2Delete) {
        // The index is taken before removal so the current index can be corrected afterwards.
        int del = tabs.indexOf(tab2Delete);
        tabWidget.removeView(tab2Delete.tabState.view);
        if (tabs.contains(tab2Delete)) {
            tabs.remove(tab2Delete);
        }
        // Removing the last tab clears the flow table and the saved file list, deletes everything
        // under the external files directory and finishes the activity.
        if (tabs.size() <= 0) {
            TextEditorProvider.clearFlowTable(activity);
            PreferenceHelper.getInstance(activity)
                    .putString("last_file_list", "");
            String filesPath = TextEditorMainActivity.externalFilesPath;
            File newFiles = new File(filesPath);
            if (newFiles.exists() && newFiles.isDirectory()) {
                File[] tmpFiles = newFiles.listFiles();
                if (tmpFiles != null && tmpFiles.length >= 0) {
                    int length = tmpFiles.length;
                    int j = 0;
                    while (j < length) {
                        File file = tmpFiles[j];
                        if (file != null) {
                            if (file.isDirectory()) {
                                FileUtils.deleteFolder(file.getAbsolutePath());
                            }
                            file.delete();
                        }
                        j += 1;

                    }
                }
            }
            activity.finish();
        } else {
            // Removing the current tab selects the one before it, clamped into range: removing
            // current tab 0 of three leaves index 0, and removing current tab 2 of three selects
            // 1.
            if (del == currentIndex) {
                int index = currentIndex - 1;
                int tabSize = tabs.size();
                if (index >= tabSize) {
                    index = tabSize - 1;
                }
                if (index < 0) {
                    index = 0;
                }
                tabWidget.setCurrentTabNoCallBack(index);
                currentIndex = index;
            } else if (del < currentIndex) {
                currentIndex = currentIndex - 1;
                tabWidget.setCurrentTabNoCallBack(currentIndex);
            }
            if (quitting) {
                EditorTab currentTab = (EditorTab) tabs.get(currentIndex);
                currentTab.showEditText();
                closeAllTabs();
            } else {
                // Until closeAllTabs has run, showing the tab is deferred 500 ms through
                // MSG_SHOW_EFFECT.
                handler.sendEmptyMessageDelayed(TabHandler.MSG_SHOW_EFFECT, 500);
            }
        }
    }

    /**
     * An index past the end is ignored, and so is a call made while no widget is set.
     */
    final void closeTab(int index) {
        if ((index < tabs.size()) && (tabWidget != null)) {
            ((EditorTab)tabs.get(index)).confirmSaveAndClose(index);
        }
    }

    /**
     * Only existing files are recorded. The stored JSON list is read with blanks and duplicates
     * dropped, f is moved or inserted to the front, and the list is trimmed; for example, ten
     * stored paths plus a new one drop the oldest. A JSON failure keeps whatever was read before
     * it.
     */
    public final void addRecentFile(String f) {
        if ((!TextUtils.isEmpty(f)) && (activity != null) && (new File(f).exists())) {
            ArrayList files = new ArrayList();
            PreferenceHelper pref = PreferenceHelper.getInstance(activity.getApplicationContext());
            String recentJson = pref.getString("recent_file_list", "");
            if (!TextUtils.isEmpty(recentJson)) {
                try {
                    JSONArray arr = new JSONArray(recentJson);
                    int counts = arr.length();
                    if (counts > 0) {
                        for (int i = 0; i < counts; i++) {
                            String path = arr.getString(i);
                            if ((!TextUtils.isEmpty(path)) && (!files.contains(path))) {
                                files.add(path);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }
            if (!files.contains(f)) {
                files.add(0, f);
            } else {
                files.remove(f);
                files.add(0, f);
            }
            // Removes the last, oldest entry once the list passes ten.
            if (files.size() > 10) {
                files.remove(files.size() -1);
            }
            JSONArray newArr = new JSONArray();
            for (String file: (ArrayList<String>)files) {
                if (!TextUtils.isEmpty(file)) {
                    newArr.put(file);
                }
            }
            pref.putString("recent_file_list", newArr.toString());
        }
    }
}
