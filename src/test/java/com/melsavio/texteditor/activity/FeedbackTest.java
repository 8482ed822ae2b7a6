package com.melsavio.texteditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.feedback.sdk.FeedbackAgent;
import com.melsavio.texteditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /** Starts the screen with the Intent Help → Feedback builds (MenuItemClickListener). */
    private FeedbackAvtivity open() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FeedbackAvtivity.class);
        intent.putExtra("conversation_id", new FeedbackAgent(app).getConversation().getId());
        ActivityController<FeedbackAvtivity> c = Robolectric.buildActivity(FeedbackAvtivity.class, intent);
        return c.setup().get();
    }

    private TextView row(FeedbackAvtivity a, int position) {
        ListView list = a.findViewById(R.id.fb_reply_list);
        list.measure(0, 0);
        list.layout(0, 0, 800, 2000);
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.fb_reply_item);
    }

    private void send(FeedbackAvtivity a, String text) {
        ((EditText) a.findViewById(R.id.fb_send_content)).setText(text);
        a.findViewById(R.id.fb_send_btn).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sentMessageShowsAsSentAndDeveloperReplyOnTheOtherSide() throws Exception {
        FeedbackAvtivity a = open();
        send(a, "Tabs are lost on rotation");
        assertEquals("", ((EditText) a.findViewById(R.id.fb_send_content)).getText().toString());
        ListView list = a.findViewById(R.id.fb_reply_list);
        assertEquals(1, list.getAdapter().getCount());
        TextView sent = row(a, 0);
        assertEquals(a.getString(R.string.feedback_sent_message, "Tabs are lost on rotation"), sent.getText().toString());
        assertEquals(Gravity.LEFT, ((LinearLayout.LayoutParams) sent.getLayoutParams()).gravity);

        // The developer answers; the screen opened later syncs it in.
        File inbox = new File(a.getFilesDir(), "feedback/inbox");
        inbox.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(inbox, "1"))) {
            out.write("Fixed in the next version".getBytes("UTF-8"));
        }
        a.finish();
        FeedbackAvtivity b = open();
        ShadowLooper.idleMainLooper();
        ListView list2 = b.findViewById(R.id.fb_reply_list);
        assertEquals(2, list2.getAdapter().getCount());
        TextView recv = row(b, 1);
        assertEquals(b.getString(R.string.feedback_recv_message, "Fixed in the next version"), recv.getText().toString());
        assertEquals(Gravity.RIGHT, ((LinearLayout.LayoutParams) recv.getLayoutParams()).gravity);
    }

    @Test
    public void emptyMessageIsNotSentAndBackCloses() {
        FeedbackAvtivity a = open();
        send(a, "");
        assertEquals(0, ((ListView) a.findViewById(R.id.fb_reply_list)).getAdapter().getCount());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
    }
}
