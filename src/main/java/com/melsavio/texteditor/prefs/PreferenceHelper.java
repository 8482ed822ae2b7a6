/*
 * Process-wide wrapper over the default SharedPreferences. Writes go through one shared Editor and
 * are committed with apply, which saves in the background. Reads go straight to the preferences,
 * with fixed defaults for booleans, floats and longs.
 */
package com.melsavio.texteditor.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PreferenceHelper {
    private static PreferenceHelper instance = null;
    private static Context appContext;
    private SharedPreferences prefs = null;
    /**
     * Created once and reused for every put, so each apply also commits any earlier edits still
     * pending on it.
     */
    private SharedPreferences.Editor editor;

    private PreferenceHelper(Context context) {
        appContext = context.getApplicationContext();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        this.editor = this.prefs.edit();
    }

    /**
     * Builds the instance lazily from the first caller's application context; the context passed
     * on later calls is ignored.
     */
    public static PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceHelper(context);
        }

        return instance;
    }

    public final void putString(String key, String value) {
        this.editor.putString(key, value).apply();
    }

    /**
     * Always stores true under the key; there is no setter here that writes false.
     */
    public final void putBoolean(String key) {
        this.editor.putBoolean(key, true).apply();
    }

    public final void putInt(String key, int value) {
        this.editor.putInt(key, value).apply();
    }

    public final void putFloat(String key, float value) {
        this.editor.putFloat(key, value).apply();
    }

    public final void putLong(String key, long value) {
        this.editor.putLong(key, value).apply();
    }

    public final String getString(String key, String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }

    /**
     * An absent key reads as false.
     */
    public final boolean getBoolean(String key) {
        return this.prefs.getBoolean(key, false);
    }


    /**
     * An absent key reads as -1.0.
     */
    public final float getFloat(String key) {
        return this.prefs.getFloat(key, -1.0F);
    }


    /**
     * An absent key reads as 0.
     */
    public final long getLong(String key) {
        return this.prefs.getLong(key, 0L);
    }
}
