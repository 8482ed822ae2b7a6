// Stand-in for the outside feedback SDK's agent (com.feedback.sdk.FeedbackAgent), which cannot be had.
// Only the members the app calls; the conversation itself is kept by com.a.b.a.a_2 in the app's files dir.
package com.feedback.sdk;

import android.content.Context;

import com.a.b.c_2;
import com.feedback.reply.ReplyListener;

import java.util.List;

public class FeedbackAgent {

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    /** The user's conversation; getId() names it. */
    public com.a.b.a.a_2 getConversation() {
        return new com.a.b.a_2(context).a();
    }

    /** Syncs the conversation and hands the developer replies it received to the listener (e.g. ReplyNotifier). */
    public void sync(final ReplyListener listener) {
        getConversation().a(new c_2() {
            @Override
            public void a(List replies) {
                listener.onRepliesReceived(replies);
            }
        });
    }
}
