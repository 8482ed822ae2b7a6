/*
 * Exposes the editor state table through a content provider whose one URI carries SQL supplied by
 * the caller. query runs the selection string as a raw SELECT, delete compiles it as a statement,
 * and update runs the statement held in the values. The static helpers build those SQL strings and
 * send them through the ContentResolver back into this provider, which opens the shared
 * TextEditorDatabase; renameFile alone writes to the database directly. insert acts as an upsert
 * keyed on filename. Failures are swallowed and show up as null cursors, zero counts or unchanged
 * rows.
 */
package com.melsavio.texteditor.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Random;

import org.json.JSONArray;

public class TextEditorProvider extends ContentProvider {

    /**
     * Match code for the one registered path. Any other URI yields NO_MATCH, and every operation
     * then falls to its default result.
     */
    private static final int CHAO_ZHUO_FLOW_TABLE_ITEM = 100001;

    private UriMatcher uriMatcher;

    private Context context;

    @Override
    public boolean onCreate() {
        // The application context, not the provider's own, is what getInstance and the resolver
        // receive on every later call.
        context = getContext().getApplicationContext();
        initUriMatcher();
        return false;
    }

    /**
     * Built lazily and also called at the top of each operation, so the matcher is never null when
     * match runs.
     */
    private void initUriMatcher() {
        if (uriMatcher == null) {
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            uriMatcher.addURI("com.melsavio.widget.TextEditorProvider", "chao_zhuo_text_editor_flow", CHAO_ZHUO_FLOW_TABLE_ITEM);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        initUriMatcher();
        int match = uriMatcher.match(uri);
        switch (match) {
            case CHAO_ZHUO_FLOW_TABLE_ITEM:
                try {
                    // A writable handle is opened even for reads. Any failure, such as malformed
                    // SQL, leaves cursor null, and the caller receives that null as-is.
                    SQLiteDatabase table = TextEditorDatabase.getInstance(context).getWritableDatabase();
                    cursor = table.rawQuery(selection, selectionArgs); // 参数selection当做sql
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        initUriMatcher();
        int match = uriMatcher.match(uri);
        switch (match) {
            case CHAO_ZHUO_FLOW_TABLE_ITEM:
                // filename is the upsert key. fileExists re-enters this provider's query through
                // the resolver, so an empty or null filename counts as absent and always takes the
                // INSERT path.
                String filename = values.getAsString("filename");
                boolean exist = fileExists(context, filename); // 是否存在

                // 新建
                String SQL = "insert into melsavio_text_editor_data_table (id,filename,tempdes,showntempdes,undolist,redolist,isshowlinenumber,isautosize,extra) values(?,?,?,?,?,?,?,?,?)";
                // Bind order must follow the column list above. The flags stay Integer so the
                // INTEGER columns get numbers, and a key missing from values binds as null.
                Object[] objects = new Object[]{values.getAsString("id"), filename, values.getAsString("tempdes"), values.getAsString("showntempdes"),
                        values.getAsString("undolist"), values.getAsString("redolist"), values.getAsInteger("isshowlinenumber") , values.getAsInteger("isautosize"), values.getAsString("extra")};

                if (exist) { // 更新
                    // The UPDATE form moves filename to the last position to bind the WHERE
                    // clause. It overwrites every other column, id included, of each row with that
                    // filename.
                    SQL = "update melsavio_text_editor_data_table set id=?,tempdes=?,showntempdes=?,undolist=?,redolist=?,isshowlinenumber=?,isautosize=?,extra=? where filename=?";
                    objects = new Object[]{values.getAsString("id"), values.getAsString("tempdes"), values.getAsString("showntempdes"),
                            values.getAsString("undolist"), values.getAsString("redolist"), values.getAsInteger("isshowlinenumber"), values.getAsInteger("isautosize"), values.getAsString("extra"), filename};
                }

                SQLiteDatabase writableDatabase = TextEditorDatabase.getInstance(context).getWritableDatabase();
                try {
                    writableDatabase.execSQL(SQL, objects);
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
        // null is returned whether a row was inserted, updated or the write failed, so callers
        // cannot tell which happened.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = 0;
        initUriMatcher();
        match = uriMatcher.match(uri);
        switch (match) {
            case CHAO_ZHUO_FLOW_TABLE_ITEM:
                SQLiteDatabase writableDatabase = TextEditorDatabase.getInstance(context).getWritableDatabase();
                // A statement, unlike execSQL, gives the number of rows deleted
                try (SQLiteStatement statement = writableDatabase.compileStatement(selection)) {
                    if (selectionArgs != null) {
                        // Arguments bind as text, in order. When no arguments are given, any
                        // placeholders stay unbound, which SQLite treats as NULL.
                        statement.bindAllArgsAsStrings(selectionArgs);
                    }
                    // Returning from inside try-with-resources still closes the statement. A
                    // compile or execution error falls through to the 0 below.
                    return statement.executeUpdateDelete();
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * values中的sql为要执行的SQL，jsonarray为参数值组成的JSONArray
     *
     * @param uri
     * @param values        sql与jsonarray
     * @param selection     未使用
     * @param selectionArgs 未使用
     * @return 0
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = 0;
        initUriMatcher();
        match = uriMatcher.match(uri);
        switch (match) {
            case CHAO_ZHUO_FLOW_TABLE_ITEM:
                SQLiteDatabase writableDatabase = TextEditorDatabase.getInstance(context).getWritableDatabase();
                // sql selects the statement. jsonarray is optional: when it is absent, empty or
                // unparsable, the statement runs with no bind arguments.
                String SQL = values.getAsString("sql");
                String[] jsonarray = parseJsonArray(values.getAsString("jsonarray"));
                try {
                    if (jsonarray == null) {
                        writableDatabase.execSQL(SQL);
                    } else {
                        writableDatabase.execSQL(SQL, jsonarray);
                    }
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * JSONArray字符串转字符串数组
     *
     * @param jsonarray
     * @return
     */
    private static String[] parseJsonArray(String jsonarray) {
        // Returns null, not an empty array, for a null or empty string, for an empty array "[]"
        // and for text that fails to parse; update relies on this to pick the no-argument execSQL.
        // For example, ["a.txt","b"] yields {"a.txt", "b"}.
        String[] result = null;
        if (!TextUtils.isEmpty(jsonarray)) {
            try {
                JSONArray array = new JSONArray(jsonarray);
                if (array.length() > 0) {
                    String[] items = new String[array.length()];
                    for (int i = 0; i < items.length; i++) {
                        items[i] = array.getString(i);
                    }
                    result = items;
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 文件是否存在
     *
     * @param context
     * @param filename
     * @return
     */
    private static boolean fileExists(Context context, String filename) {
        // Looks the row up through the resolver, and so through query above. Only the first
        // matching row is read, and its filename is compared again with equals. Any failure to
        // query or read leaves the result false.
        boolean exists = false;
        if (!TextUtils.isEmpty(filename)) {
            String[] selectionArgs = new String[]{filename};

            Cursor query = null;
            try {
                String SQL = "select * from melsavio_text_editor_data_table where filename=?";
                query = context.getContentResolver().query(Uri.parse("content://com.melsavio.widget.TextEditorProvider/chao_zhuo_text_editor_flow"), null, SQL, selectionArgs, null);
            } catch (Exception e) {
            }
            try {
                if (query != null) {
                    if (query.moveToNext()) {
                        String name = query.getString(query.getColumnIndex("filename"));
                        if (filename.equals(name)) {
                            exists = true;
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                if (query != null) {
                    query.close();
                }
            }
        }
        return exists;
    }

    /**
     * 清空表
     */
    public static void clearFlowTable(Context context) {
        // The full-table DELETE is passed as the selection, which delete compiles and runs. The
        // deleted count is discarded.
        try {
            String SQL = "delete from melsavio_text_editor_data_table";
            context.getContentResolver().delete(Uri.parse("content://com.melsavio.widget.TextEditorProvider/chao_zhuo_text_editor_flow"), SQL, null);
        } catch (Exception e) {
        }
    }

    /**
     * 保存文件信息
     *
     * @param context
     */
    public static void saveFile(Context context, String filepath, String tempdes, String showntempdes, String undolist, String redolist, boolean isshowlinenumber, boolean isautosize, String extra) {
        // 历史记录的id
        long currentTimeMillis = System.currentTimeMillis();
        // The id is the first long from a Random seeded with the current time, stored as its
        // decimal string. Two saves in the same millisecond get the same seed and so the same id.
        String id = String.valueOf(new Random(currentTimeMillis).nextLong());

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("filename", filepath);
        values.put("tempdes", tempdes);
        values.put("showntempdes", showntempdes);
        values.put("undolist", undolist);
        values.put("redolist", redolist);
        // Booleans are stored as 1 or 0 to fit the INTEGER flag columns, and queryFile hands them
        // back as those ints.
        values.put("isshowlinenumber", isshowlinenumber ? 1 : 0);
        values.put("isautosize", isautosize ? 1 : 0);
        values.put("extra", extra);

        try {
            // insert turns this into an INSERT for a new filename, or into an UPDATE of every
            // existing row with that filename.
            context.getContentResolver().insert(Uri.parse("content://com.melsavio.widget.TextEditorProvider/chao_zhuo_text_editor_flow"), values);
        } catch (Exception e) {
        }
    }

    /**
     * 删除文件
     *
     * @param context
     * @param filepath
     */
    public static int deleteFile(Context context, String filepath) {
        // 影响条数
        int sum = 0;
        // An empty or null path skips the delete and returns 0. Otherwise sum is the row count
        // reported by the provider's compiled statement.
        if (!TextUtils.isEmpty(filepath)) {
            String selectionArgs[] = new String[]{filepath};
            try {
                String SQL = "delete from melsavio_text_editor_data_table where filename=?";
                sum = context.getContentResolver().delete(Uri.parse("content://com.melsavio.widget.TextEditorProvider/chao_zhuo_text_editor_flow"), SQL, selectionArgs);
            } catch (Exception e) {
            }

            // 查询结果未使用，游标随即关闭
            Cursor unused = context.getContentResolver().query(Uri.parse("content://com.melsavio.widget.TextEditorProvider/chao_zhuo_text_editor_flow"), null, "select * from melsavio_text_editor_data_table", null, null);
            if (unused != null) {
                unused.close();
            }
        }
        return sum;
    }

    /**
     * 重命名文件
     *
     * @param context
     * @param oldfile
     * @param newfile
     */
    public static void renameFile(Context context, String oldfile, String newfile) {
        if (!TextUtils.isEmpty(oldfile) && !TextUtils.isEmpty(newfile)) {
            // The new name binds first because the SET placeholder comes before the WHERE
            // placeholder. This writes to the database directly, so the provider's URI matching
            // plays no part.
            String selectionArgs[] = new String[]{newfile, oldfile};
            SQLiteDatabase writableDatabase = TextEditorDatabase.getInstance(context).getWritableDatabase();
            try {
                writableDatabase.execSQL("update melsavio_text_editor_data_table set filename=? where filename=?", selectionArgs);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 获取文件对应的参数
     *
     * @param filepath
     * @return
     */
    public static ContentValues queryFile(Context context, String filepath) {
        ContentValues values = null;
        if (!TextUtils.isEmpty(filepath)) {
            String[] selectionArgs = new String[]{filepath};
            Cursor cursor = null;
            try {
                String SQL = "select * from melsavio_text_editor_data_table where filename=?";
                cursor = context.getContentResolver().query(Uri.parse("content://com.melsavio.widget.TextEditorProvider/chao_zhuo_text_editor_flow"), null, SQL, selectionArgs, null);
                // Every matching row is walked, and each pass replaces values, so when several
                // rows share a filename the last one read wins; id is not copied. A null cursor
                // throws here and is caught, which returns null just as no match does.
                if (cursor.moveToFirst()) {
                    do {
                        int filename = cursor.getColumnIndex("filename");
                        int tempdes = cursor.getColumnIndex("tempdes");
                        int showntempdes = cursor.getColumnIndex("showntempdes");
                        int undolist = cursor.getColumnIndex("undolist");
                        int redolist = cursor.getColumnIndex("redolist");
                        int showlinenumber = cursor.getColumnIndex("isshowlinenumber");
                        int isautosize = cursor.getColumnIndex("isautosize");
                        int extra = cursor.getColumnIndex("extra");

                        values = new ContentValues();
                        values.put("filename", cursor.getString(filename));
                        values.put("tempdes", cursor.getString(tempdes));
                        values.put("showntempdes", cursor.getString(showntempdes));
                        values.put("undolist", cursor.getString(undolist));
                        values.put("redolist", cursor.getString(redolist));
                        values.put("isshowlinenumber", cursor.getInt(showlinenumber));
                        values.put("isautosize", cursor.getInt(isautosize));
                        values.put("extra", cursor.getString(extra));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                values = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return values;
    }

}
