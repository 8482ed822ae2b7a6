/*
 * Keeps single settings, such as the charset under CHARSET_KEY, in one private preference file
 * that every call opens by name.
 */
package com.melsavio.texteditor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values of the "share_data" preferences: booleans, anything else as a
 * string.
 */
public final class SharedPrefsUtils {
    public static final String CHARSET_KEY = "charset";
    private static final String FILE_NAME = "share_data";

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // The type of the default, not of the stored value, picks the getter, so callers must pass
        // a default of the kind the key was saved with.
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        // A null default gives null for a missing key; any other default comes back as its
        // toString text, so a default of 5 returns "5".
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // String.valueOf turns null into "null", so putting null stores that text instead of
            // removing the key.
            editor.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }
}
