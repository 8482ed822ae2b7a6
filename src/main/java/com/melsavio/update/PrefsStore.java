/*
 * Reads and writes strings in one private SharedPreferences file named by the static prefsName.
 * putString commits synchronously and returns whether the write succeeded. Changing prefsName
 * sends later calls to a different file.
 */
package com.melsavio.update;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsStore {
	public static String prefsName = "PhoenixCommon";

	public static boolean putString(Context context, String key, String value) {
		SharedPreferences sharedPref = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	public static String getString(Context context, String key,
			String defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		return prefs.getString(key, defaultValue);
	}
}
