/*
 * Handler that, on each message, refreshes the feedback reply list and scrolls to its last entry.
 */
package com.melsavio.texteditor.activity;

import android.os.Handler;
import android.os.Message;

final class FeedbackHandler extends Handler {

    FeedbackHandler(FeedbackAvtivity feedbackAvtivity) {
        this.activity = feedbackAvtivity;
    }

    @Override
    public final void handleMessage(Message message) {
        activity.replyAdapter.notifyDataSetChanged();
        // The selection is size minus one; for example, 5 replies select position 4, the newest
        // row.
        activity.replyList.setSelection(activity.replyRepository.a().size() - 1);
    }

    final FeedbackAvtivity activity;
}
