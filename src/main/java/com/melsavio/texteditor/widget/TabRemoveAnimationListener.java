/*
 * When a tab's removal animation ends, the listener detaches the tab's view and tries to refill
 * the widget from the tab list. If a view was attached, it reselects the manager's current index
 * with the callback fired; otherwise it schedules a width update for the remaining tabs.
 */
package com.melsavio.texteditor.widget;

import android.view.View;
import android.view.animation.Animation;

final class TabRemoveAnimationListener implements Animation.AnimationListener {
    final View view;
    final MelsaVioTabWidget widget;

    TabRemoveAnimationListener(MelsaVioTabWidget tabWidget, View view) {
        this.widget = tabWidget;
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        MelsaVioTabWidget.removeTabView(widget, this.view);
        int index;
        if (!TabManager.getInstance().attachTabViews()) {
            MelsaVioTabWidget.scheduleWidthUpdate(widget);
        } else {
            index = TabManager.getInstance().currentIndex;
            widget.setCurrentTab(index, true);
        }
    }
}
