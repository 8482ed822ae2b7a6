/*
 * Click handler that sends typed feedback. It reads the input and clears it; nonempty text is
 * stored in the repository, the list is refreshed and the replies are reloaded.
 */
package com.melsavio.texteditor.activity;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;

final class FeedbackSendListener implements View.OnClickListener {

    FeedbackSendListener(FeedbackAvtivity feedbackAvtivity) {
        this.activity = feedbackAvtivity;
    }

    @Override
    public final void onClick(View view) {
        String content = activity.contentInput.getText().toString();
        // The input is cleared even when the text was empty and nothing is sent.
        activity.contentInput.getEditableText().clear();
        if (!TextUtils.isEmpty(content)) {
            activity.replyRepository.a(content);
            activity.handler.sendMessage(new Message());
            activity.loadReplies();
        }
    }

    final FeedbackAvtivity activity;
}
