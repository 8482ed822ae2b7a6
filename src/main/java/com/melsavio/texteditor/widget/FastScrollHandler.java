/*
 * Handler on the main looper that, on message 1, has its FastScroller set the thumb drawable to
 * the narrow form; a null or other message does nothing.
 */
package com.melsavio.texteditor.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 快速滚动条的消息处理
 */
final class FastScrollHandler extends Handler {
    final FastScroller owner;
    private static final int HANDLER_UPDATE_SCROLLBARS = 1;

    FastScrollHandler(FastScroller v, Looper looper) {
        super(looper);
        this.owner = v;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message != null) {
            switch (message.what) {
                case HANDLER_UPDATE_SCROLLBARS: {
                    owner.updateBounds(false);
                    break;
                }
            }
        }
    }
}
