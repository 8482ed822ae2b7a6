/*
 * Callback for the c_2 interface. When a nonempty list of replies arrives, it posts an empty
 * message to the activity's handler so the reply list refreshes.
 */
package com.melsavio.texteditor.activity;

import android.os.Message;

import com.a.b.c_2;

import java.util.List;

final class FeedbackDataListener implements c_2 {
    FeedbackDataListener(FeedbackAvtivity feedbackAvtivity) {
        this.activity = feedbackAvtivity;
    }

    @Override
    public final void a(List replies) {
        // A null or empty list sends nothing, so the shown list stays as it was.
        if ((replies != null) && (replies.size() > 0)) {
            activity.handler.sendMessage(new Message());
        }
    }

    final FeedbackAvtivity activity;
}
