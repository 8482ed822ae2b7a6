/*
 * Keeps one SQLite database that stores per-file editor state in a single table. getInstance gives
 * every caller the same helper. Any version change, up or down, empties that table and clears the
 * saved recent-file list preference, so old rows and history are dropped together.
 */
package com.melsavio.texteditor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melsavio.texteditor.prefs.PreferenceHelper;

public final class TextEditorDatabase extends SQLiteOpenHelper {

    private static TextEditorDatabase instance = null;

    private Context appContext;

    /**
     * Synchronized so that concurrent first calls build only one helper. Only the first caller's
     * context is used, and later contexts are ignored.
     */
    public synchronized static TextEditorDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new TextEditorDatabase(context);
        }
        return instance;
    }

    private TextEditorDatabase(Context context) {
        // This is version 2, so opening a database stored at any other version runs onUpgrade or
        // onDowngrade.
        super(context, "melsavio_text_editor_data", null, 2);
        appContext = context.getApplicationContext();
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS melsavio_text_editor_data_table (id INTEGER DEFAULT 0,filename TEXT,tempdes TEXT,showntempdes TEXT,undolist TEXT,redolist TEXT,isshowlinenumber INTEGER DEFAULT 0,isautosize INTEGER DEFAULT 0,extra TEXT)");
        } catch (Exception e) {
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("delete from melsavio_text_editor_data_table");
        } catch (Exception e) {
        }

        // 删除历史记录信息
        PreferenceHelper.getInstance(appContext).putString("last_file_list", "");
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("delete from melsavio_text_editor_data_table");
        } catch (Exception e) {
        }

        // 删除历史记录信息
        PreferenceHelper.getInstance(appContext).putString("last_file_list", "");
    }

}
