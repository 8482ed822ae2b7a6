// Stand-in for the outside feedback SDK's reply listener (com.feedback.reply.ReplyListener), which cannot be had.
package com.feedback.reply;

import java.util.List;

public interface ReplyListener {

    /** Called after a sync with the developer replies it received (a List of com.a.b.a.i, maybe empty). */
    void onRepliesReceived(List replies);
}
