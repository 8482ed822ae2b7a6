/*
 * Carries out display updates for a TabIndicator on the thread whose Looper the handler was
 * created on. Message 301 copies the indicator's title into its title view. Message 302 shows or
 * hides the change marker and passes the modified flag to the callback, if one is set. Other codes
 * are ignored.
 */
package com.melsavio.texteditor.widget;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ViewUpdateHandler extends Handler {
    final  TabIndicator owner;
    ViewUpdateHandler (TabIndicator owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 301:
                this.owner.titleView.setText(this.owner.title);
                break;
            case 302:
                // The flag is read once, so the marker and the callback both get the same value.
                boolean modified = this.owner.modified;
                if (modified) {
                    this.owner.titleChView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the marker's space, so the title does not
                    // shift when the marker changes.
                    this.owner.titleChView.setVisibility(View.INVISIBLE);
                }
                if(owner.callback != null) {
                    owner.callback.setModified(modified);
                }
                break;
        }
    }
}
