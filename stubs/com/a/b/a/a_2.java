// Stand-in for the outside feedback SDK's conversation (shrunk name com.a.b.a.a_2) and its server, which
// cannot be had. Only the members the app calls. The conversation is kept for real in the app's files dir:
// feedback/conversation.json holds its id and every reply ({"content", "type"}); a reply sent by the user is
// stored there at once. The developer's answers wait as text files in feedback/inbox/ (one reply a file, taken
// in name order) until a sync fetches them into the conversation.
package com.a.b.a;

import android.content.Context;

import com.a.b.c_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class a_2 {

    static final String USER_REPLY = "user_reply";

    static final String DEV_REPLY = "dev_reply";

    private static final Object LOCK = new Object();

    private final File file;

    private final File inbox;

    private final List replies = new ArrayList();

    private String id;

    public a_2(Context context) {
        File dir = new File(context.getFilesDir(), "feedback");
        file = new File(dir, "conversation.json");
        inbox = new File(dir, "inbox");
        synchronized (LOCK) {
            load();
        }
    }

    public String getId() {
        return id;
    }

    /** Every reply of the conversation, oldest first (com.a.b.a.i). */
    public List a() {
        return replies;
    }

    /** Stores a reply the user sends. */
    public void a(String text) {
        synchronized (LOCK) {
            load();
            replies.add(new i(text, USER_REPLY));
            save();
        }
    }

    /** Syncs: fetches the developer's answers waiting in the inbox into the conversation and tells the listener. */
    public void a(c_2 listener) {
        List received = new ArrayList();
        synchronized (LOCK) {
            load();
            File[] waiting = inbox.listFiles();
            if (waiting != null) {
                Arrays.sort(waiting);
                for (File f : waiting) {
                    try {
                        received.add(new i(read(f), DEV_REPLY));
                    } catch (IOException e) {
                        throw new IllegalStateException("cannot read a developer reply", e);
                    }
                }
                replies.addAll(received);
                save();
                for (File f : waiting) {
                    f.delete();
                }
            }
        }
        listener.a(received);
    }

    private void load() {
        replies.clear();
        try {
            JSONObject json = new JSONObject(read(file));
            id = json.getString("id");
            JSONArray list = json.getJSONArray("replies");
            for (int n = 0; n < list.length(); n++) {
                JSONObject reply = list.getJSONObject(n);
                replies.add(new i(reply.getString("content"), reply.getString("type")));
            }
        } catch (IOException | JSONException e) {
            // No conversation yet (or an unreadable one): start a new one.
            replies.clear();
            id = UUID.randomUUID().toString();
            save();
        }
    }

    private void save() {
        try {
            JSONArray list = new JSONArray();
            for (Object o : replies) {
                i reply = (i) o;
                list.put(new JSONObject().put("content", reply.a).put("type", reply.c));
            }
            String text = new JSONObject().put("id", id).put("replies", list).toString();
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot store the feedback conversation", e);
        }
    }

    private static String read(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
