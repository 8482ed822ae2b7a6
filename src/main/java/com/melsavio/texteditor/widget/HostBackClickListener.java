package com.melsavio.texteditor.widget;

import android.view.View;

/**
 * Back button of the tab host; a click resets the tab host.
 */
final class HostBackClickListener implements View.OnClickListener {
    final MelsaVioTabHosts tabHosts;

    HostBackClickListener(MelsaVioTabHosts tabHosts) {
        this.tabHosts = tabHosts;
    }

    @Override
    public final void onClick(View v) {
        this.tabHosts.reset();
    }
}
