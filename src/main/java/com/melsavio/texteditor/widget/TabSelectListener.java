/*
 * Routes the widget's tab-selection callback into TabManager.selectTab, which ignores an index
 * that is already current.
 */
package com.melsavio.texteditor.widget;

/**
 * Tab选择监听事件
 *
 */
final class TabSelectListener implements OnTabChangeListener {
    final TabManager manager;

    TabSelectListener(TabManager tabManager) {
        this.manager = tabManager;
    }

    @Override
    public final void onTabSelected(int index) {
        this.manager.selectTab(index);
    }
}
