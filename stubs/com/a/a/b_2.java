// Stand-in for the outside analytics pair of the feedback SDK (shrunk name com.a.a.b_2), which cannot be had.
// Only the members the app calls: b(Context) when a screen resumes, a(Context) when it pauses. It counts the
// app's sessions in the shared preferences "analytics_sessions": a resume more than 30 s after the last pause
// (or the first one) starts a new session.
package com.a.a;

import android.content.Context;
import android.content.SharedPreferences;

public class b_2 {

    static final long SESSION_GAP_MS = 30 * 1000L;

    public static void b(Context context) {
        SharedPreferences prefs = prefs(context);
        long lastPause = prefs.getLong("last_pause", 0);
        if (lastPause == 0 || System.currentTimeMillis() - lastPause > SESSION_GAP_MS) {
            prefs.edit().putInt("sessions", prefs.getInt("sessions", 0) + 1).apply();
        }
    }

    public static void a(Context context) {
        prefs(context).edit().putLong("last_pause", System.currentTimeMillis()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("analytics_sessions", Context.MODE_PRIVATE);
    }
}
