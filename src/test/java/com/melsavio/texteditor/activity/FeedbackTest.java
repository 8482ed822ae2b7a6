/*
 * Tests the feedback screen opened from the Help menu's response row. Messages sent from its input
 * appear in the reply list. Developer answers are files written under feedback/inbox in the app's
 * files directory. A feedback screen opened later shows them after the sent message. Starting the
 * main editor with an answer waiting posts notification 1, and opening the screen from it removes
 * that notification.
 */
package com.melsavio.texteditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melsavio.texteditor.R;
import com.melsavio.update.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * Each test starts its own editor through EditorUser, so no screen or notification carries over
 * from another test.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @Rule
    public final ServerRule rule = new ServerRule();

    /**
     * EditorUser.help starts a fresh editor each call and hands back the Intent its Help row
     * started, which builds the feedback screen.
     */
    private FeedbackAvtivity open() {
        return Robolectric.buildActivity(FeedbackAvtivity.class, EditorUser.help(R.string.response)).setup().get();
    }

    /** The developer's answer, as the feedback stand-in receives it (see stubs/com/a/b/a/a_2). */
    private static void developerAnswers(String text) throws Exception {
        // The inbox folder is made on demand; nanoTime gives each answer its own file name.
        File inbox = new File(RuntimeEnvironment.getApplication().getFilesDir(), "feedback/inbox");
        inbox.mkdirs();
        EditorUser.write(new File(inbox, String.valueOf(System.nanoTime())), text);
    }

    private TextView row(FeedbackAvtivity a, int position) {
        ListView list = a.findViewById(R.id.fb_reply_list);
        // Measures and lays out the list so getView builds a row with real layout parameters.
        list.measure(0, 0);
        list.layout(0, 0, 800, 2000);
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.fb_reply_item);
    }

    private void send(FeedbackAvtivity a, String text) {
        ((EditText) a.findViewById(R.id.fb_send_content)).setText(text);
        a.findViewById(R.id.fb_send_btn).performClick();
        // Runs what the send posted to the main looper before the list is checked.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sentMessageShowsAsSentAndDeveloperReplyOnTheOtherSide() throws Exception {
        FeedbackAvtivity a = open();
        send(a, "Tabs are lost on rotation");
        // A sent message clears the input field.
        assertEquals("", ((EditText) a.findViewById(R.id.fb_send_content)).getText().toString());
        ListView list = a.findViewById(R.id.fb_reply_list);
        assertEquals(1, list.getAdapter().getCount());
        TextView sent = row(a, 0);
        assertEquals(a.getString(R.string.feedback_sent_message, "Tabs are lost on rotation"), sent.getText().toString());
        // Sent rows sit on the left; received rows below sit on the right.
        assertEquals(Gravity.LEFT, ((LinearLayout.LayoutParams) sent.getLayoutParams()).gravity);

        // The developer answers; the screen opened later syncs it in.
        developerAnswers("Fixed in the next version");
        // The first screen finishes before a second is opened, so the reply must come from stored
        // history plus the inbox.
        a.finish();
        FeedbackAvtivity b = open();
        ShadowLooper.idleMainLooper();
        ListView list2 = b.findViewById(R.id.fb_reply_list);
        // Two rows: the earlier sent message and then the reply.
        assertEquals(2, list2.getAdapter().getCount());
        TextView recv = row(b, 1);
        assertEquals(b.getString(R.string.feedback_recv_message, "Fixed in the next version"), recv.getText().toString());
        assertEquals(Gravity.RIGHT, ((LinearLayout.LayoutParams) recv.getLayoutParams()).gravity);
    }

    @Test
    public void developerReplyIsNotifiedAndTheNotificationOpensTheScreen() throws Exception {
        // The answer is waiting before the editor starts, and that start posts the notification.
        developerAnswers("Thanks, we are on it");
        TextEditorMainActivity main = EditorUser.start();
        NotificationManager nm = main.getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("feedback_reply", n.getChannelId());
        // The tap intent is an immutable PendingIntent.
        assertTrue((shadowOf(n.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        FeedbackAvtivity a = Robolectric.buildActivity(FeedbackAvtivity.class, tapped).setup().get();
        assertEquals(a.getString(R.string.feedback_recv_message, "Thanks, we are on it"), row(a, 0).getText().toString());
        // Opening the screen from the tapped intent cancels notification 1.
        assertNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void emptyMessageIsNotSentAndBackCloses() {
        FeedbackAvtivity a = open();
        // Sending empty text adds no row and leaves the screen open.
        send(a, "");
        assertEquals(0, ((ListView) a.findViewById(R.id.fb_reply_list)).getAdapter().getCount());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
    }
}
