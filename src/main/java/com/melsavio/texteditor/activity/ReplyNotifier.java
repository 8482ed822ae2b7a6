/*
 * Posts a notification when feedback replies arrive, and tapping it opens the feedback activity. A
 * null or empty list posts nothing. The notification goes to channel "feedback_reply", which is
 * created on every call, and it uses the fixed id 1. A newer reply notification therefore replaces
 * the previous one instead of stacking beside it.
 */
package com.melsavio.texteditor.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.feedback.reply.ReplyListener;
import com.melsavio.texteditor.R;

import java.util.List;

final class ReplyNotifier implements ReplyListener {

    // 成员属性
    //--------------------------------------------------------------------------------
    /**
     * 代理Activity。
     */
    final TextEditorMainActivity owner;

    // 对外接口方法
    //--------------------------------------------------------------------------------

    ReplyNotifier(TextEditorMainActivity mainActivity) {
        super();
        owner = mainActivity;
    }

    @Override
    public final void onRepliesReceived(List commentList) {
        if (commentList != null && commentList.size() > 0) {
            Intent i = new Intent(owner, FeedbackAvtivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it each
            // time; current Android requires it to be immutable.
            PendingIntent contentIntent = PendingIntent.getActivity(
                    owner, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String text = owner
                    .getString(R.string.new_feedback_reply_notify_content);
            // Current Android shows no notification without a channel.
            owner.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel("feedback_reply",
                    owner.getString(R.string.response), NotificationManager.IMPORTANCE_DEFAULT));
            // The builder targets the channel id created just above; the same text serves as both
            // the content text and the ticker.
            Notification notification = new Notification.Builder(owner, "feedback_reply")

                    .setContentTitle(
                            owner.getString(R.string.app_name))
                    .setContentText(text).setTicker(text)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.mipmap.ic_launcher).getNotification();
            // FLAG_AUTO_CANCEL removes the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationManager notificationManager = (NotificationManager) owner
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(1, notification);
        }
    }

} // end class
