/*
 * Adapter that shows feedback messages from the activity's reply repository as chat-style rows.
 * Count and items are read live from the repository on every call. Each row is one TextView set to
 * half the screen width. It is aligned right or left by the reply's c field and filled from the
 * received or sent string resource using the reply's a field.
 */
package com.melsavio.texteditor.activity;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.b.a.i;
import com.melsavio.texteditor.R;

final class FeedbackListAdapter extends BaseAdapter {
    FeedbackListAdapter(FeedbackAvtivity feedbackAvtivity) {
        this.activity = feedbackAvtivity;
    }

    @Override
    public final int getCount() {
        return activity.replyRepository.a().size();
    }

    @Override
    public final Object getItem(int position) {
        return activity.replyRepository.a().get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView replyView = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity.context)
                    .inflate(R.layout.feedback_list_item, null);
            replyView = (TextView) convertView.findViewById(R.id.fb_reply_item);
            // The TextView itself is stored as the tag and serves as the row's holder.
            convertView.setTag(replyView);
        } else {
            replyView = (TextView) convertView.getTag();
        }
        ViewGroup.LayoutParams layoutParams = replyView.getLayoutParams();
        // Set on every bind, so even a recycled row takes the current halfScreenWidth.
        layoutParams.width = activity.halfScreenWidth;
        i reply = (i) activity.replyRepository.a().get(position);
        String text;
        // True when reply.c is a suffix of "dev_reply", such as "dev_reply" itself; those align
        // right as received, others left as sent.
        if ("dev_reply".endsWith(reply.c)) {
            ((LinearLayout.LayoutParams) replyView.getLayoutParams()).gravity = Gravity.RIGHT;
            text = activity.getString(R.string.feedback_recv_message, reply.a);
        } else {
            ((LinearLayout.LayoutParams) replyView.getLayoutParams()).gravity = Gravity.LEFT;
            text = activity.getString(R.string.feedback_sent_message, reply.a);
        }
        replyView.setText(text);
        // Width and gravity were changed in place on the existing params, so the view must be laid
        // out again for them to apply.
        replyView.requestLayout();
        return convertView;
    }

    final FeedbackAvtivity activity;
}
