/*
 * Selects the clicked tab by its child index in the widget, with the callback fired; a view that
 * is not among the children yields -1 and is ignored.
 */
package com.melsavio.texteditor.widget;

import android.view.View;

final class TabClickListener implements View.OnClickListener {
    final MelsaVioTabWidget widget;

    TabClickListener(MelsaVioTabWidget tabWidget) {
        this.widget = tabWidget;
    }

    @Override
    public final void onClick(View v) {
        int index = this.widget.indexOfChild(v);
        if (index >= 0) {
            this.widget.setCurrentTab(index, true);
        }
    }
}
