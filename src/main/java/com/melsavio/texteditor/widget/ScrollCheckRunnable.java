/*
 * Re-animates tab widths, but only when the widget holds at least two children and reports that
 * its widths need updating.
 */
package com.melsavio.texteditor.widget;

final class ScrollCheckRunnable implements Runnable {
    final MelsaVioTabWidget widget;

    ScrollCheckRunnable(MelsaVioTabWidget tabWidget) {
        this.widget = tabWidget;
    }

    @Override
    public final void run() {
        int size = this.widget.getChildCount();
        if ((size >= 2) && (this.widget.needsWidthUpdate())) {
            this.widget.animateTabWidths();
        }
    }
}
