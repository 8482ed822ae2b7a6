/*
 * Applies a restored position in two steps: message 50001 scrolls the editor to the session's
 * scrollY and posts 50002 100 ms later, which moves the cursor to selectStart.
 */
package com.melsavio.texteditor.widget;

import android.os.Handler;
import android.os.Message;

/**
 * 恢复滚动位置和光标位置
 */
final class SessionScrollHandler extends Handler {
    final EditorSession owner;


    SessionScrollHandler(EditorSession session) {
        this.owner = session;
    }

    public final void handleMessage(Message message) {
        switch (message.what) {
            case 50001: {
                if (owner.editText != null) {
                    owner.editText.scrollTo(0, owner.scrollY);
                    sendEmptyMessageDelayed(50002, 100);
                    return;
                }
                return;
            }
            case 50002: {
                // A negative offset, or one past the text end, puts the cursor at 0, e.g.
                // selectStart 500 in a 300-character text; an offset equal to the length is kept.
                if (owner.selectStart < 0 || owner.editText.getText().length() < owner.selectStart) {
                    owner.editText.setSelection(0);
                    return;
                } else {
                    owner.editText.setSelection(owner.selectStart);
                    return;
                }
            }
            default: {
                return;
            }
        }
    }
}
