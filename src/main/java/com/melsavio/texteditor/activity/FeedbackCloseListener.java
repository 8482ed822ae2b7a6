/*
 * Click handler that finishes the feedback activity; it acts exactly like FeedbackBackListener.
 */
package com.melsavio.texteditor.activity;

import android.view.View;

final class FeedbackCloseListener implements View.OnClickListener {

    FeedbackCloseListener(FeedbackAvtivity feedbackAvtivity) {
        this.activity = feedbackAvtivity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }

    final FeedbackAvtivity activity;
}
