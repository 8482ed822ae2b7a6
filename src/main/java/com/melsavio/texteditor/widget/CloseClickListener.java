/*
 * Forwards a tap on a tab header's close button to the indicator's callback as closeWithConfirm,
 * and does nothing while no callback is set.
 */
package com.melsavio.texteditor.widget;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

    final TabIndicator indicator;

    CloseClickListener(TabIndicator tabIndicator) {
        this.indicator = tabIndicator;
    }

    @Override
    public final void onClick(View v) {
        if (this.indicator.callback != null) {
            this.indicator.callback.closeWithConfirm();
        }
    }
}
