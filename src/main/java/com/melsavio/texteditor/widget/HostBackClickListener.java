package com.melsavio.texteditor.widget;

import android.view.View;

/**
 * Tab-list button of the tab host; a click shows the list of open tabs.
 */
final class HostBackClickListener implements View.OnClickListener {
    final MelsaVioTabHosts tabHosts;

    HostBackClickListener(MelsaVioTabHosts tabHosts) {
        this.tabHosts = tabHosts;
    }

    @Override
    public final void onClick(View v) {
        MelsaVioTabHosts.showTabList(this.tabHosts);
    }
}
