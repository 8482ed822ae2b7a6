/*
 * Main-thread handler that carries TabManager's deferred tab work as three messages. MSG_LOAD
 * drains manager.pendingFiles one entry per message and re-posts itself every 400 ms, so each
 * file's tab is inflated and inserted at the front of both the list and the widget in its own
 * pass. Once the queue is empty, it shows tab 0 and clears loadingFiles. MSG_REMOVE moves the
 * current tab to the front when its index lies beyond the widget's children. MSG_SHOW_EFFECT shows
 * the current tab's editor after the delay that TabManager.removeTab posts.
 */
package com.melsavio.texteditor.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.melsavio.texteditor.R;

import java.io.File;

final class TabHandler extends Handler {
    static final int MSG_REMOVE = 20023;

    static final int MSG_LOAD = 20025;

    static final int MSG_SHOW_EFFECT = 20026;
    final TabManager manager;

    TabHandler(TabManager tabManager, Looper looper) {
        super(looper);
        this.manager = tabManager;
    }

    @Override
    public final void handleMessage(Message msg) {
        EditorTab tab = null;

        switch (msg.what) {
            case MSG_REMOVE:
                // A current index at or past the widget's child count points to a tab with no
                // attached view. That tab is moved to index 0 and attached at the start, becoming
                // current without the selection callback.
                int currentTabIdx = this.manager.currentIndex;
                if (this.manager.tabWidget == null) {
                    break;
                } else {
                    if (currentTabIdx >= this.manager.tabWidget.getChildCount()) {
                        EditorTab needRemoveTab = (EditorTab)this.manager.tabs.remove(currentTabIdx);
                        this.manager.tabs.add(0, needRemoveTab);
                        this.manager.tabWidget.addTabAtStart(needRemoveTab.tabState.view);
                        this.manager.tabWidget.setCurrentTabNoCallBack(0);
                        this.manager.currentIndex = 0;
                    }
                }
                break;
            case MSG_LOAD:
                // Drops any other queued load, so only one chain of loads runs at a time.
                this.removeMessages(MSG_LOAD);
                if (manager.pendingFiles == null || manager.pendingFiles.size() <= 0) {
                    manager.handler.removeMessages(MSG_LOAD);
                    EditorTab currentTab = null;
                    if (manager.tabs.size() > 0) {
                        currentTab = (EditorTab) manager.tabs.get(0);
                        int tabIndex = manager.currentIndex;
                        // The previously current tab is dismissed before tab 0, the most recently
                        // inserted one, is shown.
                        if (tabIndex >= 0 && tabIndex <= manager.tabs.size() - 1) {
                            EditorTab tmpTab = (EditorTab) manager.tabs.get(tabIndex);
                            tmpTab.onSaveFailedDismiss();
                        }
                        currentTab.showEditText();
                        manager.tabWidget.setCurrentTabNoCallBack(0);
                        manager.currentIndex = 0;
                    }
                    manager.loadingFiles = false;
                } else {
                    String workFileName = (String) manager.pendingFiles.get(0);
                    // The marker entry yields an untitled tab with an empty file name and title
                    // instead of a file-backed one.
                    if (workFileName.equals("**##**")) {
                        View v = ((LayoutInflater) manager.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                                R.layout.edit_text, manager.tabWidget, false);
                        TabIndicator indicator = manager.createTabIndicator();
                        tab = new EditorTab(indicator, v, "", "", manager.tabContainer, manager.activity);
                    } else {
                        boolean ignore = false;
                        // Passing true also switches to the tab that is already open, so a
                        // duplicate path activates the existing tab and adds nothing.
                        if (!TextUtils.isEmpty(workFileName) && manager.findTabByFileName(workFileName, true) >= 0) {
                            ignore = true;
                        }
                        /** 如不存在待加载文件在当前的tabList中 **/
                        if (!ignore) {
                            View v = ((LayoutInflater) manager.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                                    R.layout.edit_text, manager.tabWidget, false);
                            TabIndicator indicator = manager.createTabIndicator();
                            String title = new File(workFileName).getName();
                            tab = new EditorTab(indicator, v, workFileName, title, manager.tabContainer, manager.activity);
                        }
                    }

                    // The contains check keeps one tab object from being inserted twice; because
                    // each tab goes in at index 0, files end up in reverse queue order.
                    if (tab != null && !manager.tabs.contains(tab) && manager.tabWidget != null) {
                        manager.tabs.add(0, tab);
                        manager.tabWidget.addTabAtStart(tab.tabState.view);
                        manager.addRecentFile(tab.editText.getFileName());
                    }
                    // The head entry is consumed whether or not a tab was made, so skipped
                    // duplicates still advance the queue.
                    if (manager.pendingFiles.size() > 0) {
                        manager.pendingFiles.remove(0);
                    }
                    // The next entry is handled 400 ms later, and the chain stops on the pass that
                    // finds the queue empty.
                    manager.handler.sendEmptyMessageDelayed(MSG_LOAD, 400);
                }
                break;
            case MSG_SHOW_EFFECT:
                // Collapses repeated requests, so several quick removals show the editor only
                // once.
                removeMessages(MSG_SHOW_EFFECT);
                int posIdx = this.manager.currentIndex;
                // currentIndex can be -1 or past the end after removals, hence the range check.
                if (posIdx >= 0 && manager.tabs != null && posIdx < manager.tabs.size()) {
                    EditorTab currentTab = (EditorTab)this.manager.tabs.get(posIdx);
                    currentTab.showEditText();
                }
                break;
        }
    }
}
