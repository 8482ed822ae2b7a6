package com.melsavio.texteditor.widget;

import android.view.View;

/**
 * Action button that copies the current editor's selection, reaching the editor through the tab
 * manager.
 */
final class HostActionClickListener implements View.OnClickListener {
    final MelsaVioTabHosts tabHosts;

    HostActionClickListener(MelsaVioTabHosts tabHosts) {
        this.tabHosts = tabHosts;
    }

    @Override
    public final void onClick(View v) {
        this.tabHosts.tabManager.editor.copySelection();
    }
}
