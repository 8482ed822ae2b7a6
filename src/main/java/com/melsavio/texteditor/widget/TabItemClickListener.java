/*
 * Handles a pick from the tab list popup by first dismissing the popup. A tab with no view in the
 * widget is moved to index 0, attached at the start and shown; an attached tab other than the
 * current one is selected through the manager, and the widget is synced without the callback.
 */
package com.melsavio.texteditor.widget;

import android.view.View;
import android.widget.AdapterView;

final class TabItemClickListener implements AdapterView.OnItemClickListener {
    final TabManager manager;

    TabItemClickListener(TabManager tabManager) {
        this.manager = tabManager;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position,
            long id) {
        this.manager.popupWindow.dismiss();
        // Positions at or past the child count belong to tabs whose views are not attached, so the
        // tab is pulled to the front instead of being selected in place.
        if (position >= this.manager.tabWidget.getChildCount()) {
            ((EditorTab) this.manager.tabs.get(this.manager.currentIndex))
                    .onSaveFailedDismiss();
            EditorTab tabObj = (EditorTab) this.manager.tabs.remove(position);
            this.manager.tabs.add(0, tabObj);
            this.manager.tabWidget.addTabAtStart(tabObj.tabState.view);
            ((EditorTab) this.manager.tabs.get(0)).showEditText();
            this.manager.currentIndex = 0;
            this.manager.tabWidget.setCurrentTabNoCallBack(0);
        } else if (position != this.manager.currentIndex) {
            this.manager.selectTab(position);
            this.manager.tabWidget.setCurrentTabNoCallBack(position);
        }
    }
}
