/*
 * Click handler that finishes the feedback activity when pressed.
 */
package com.melsavio.texteditor.activity;

import android.view.View;

final class FeedbackBackListener implements View.OnClickListener {

    FeedbackBackListener(FeedbackAvtivity feedbackAvtivity) {
        this.activity = feedbackAvtivity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }

    final FeedbackAvtivity activity;
}
