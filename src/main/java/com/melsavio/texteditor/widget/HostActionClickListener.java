package com.melsavio.texteditor.widget;

import android.view.View;

/**
 * Add button of the tab host: opens a new empty tab through the activity, as the title bar's new
 * icon does.
 */
final class HostActionClickListener implements View.OnClickListener {
    final MelsaVioTabHosts tabHosts;

    HostActionClickListener(MelsaVioTabHosts tabHosts) {
        this.tabHosts = tabHosts;
    }

    @Override
    public final void onClick(View v) {
        this.tabHosts.tabManager.activity.openNewTab();
    }
}
