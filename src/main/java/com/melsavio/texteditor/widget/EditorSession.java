/*
 * Holds one editor tab's file and its saved editing state. The constructor works out the path and
 * name, then, if TextEditorProvider has a record for that path, restores fields from its extra
 * JSON, rebuilds fileList from the stored block JSON, picks the shown blocks by index and hands
 * undo and redo JSON to the editor. saveAsync snapshots scroll and selection and lets
 * SessionSaveTask write the record back. restore re-reads scroll and selection, and
 * SessionScrollHandler applies them later. deleteFiles removes the temp folder and the record.
 */
package com.melsavio.texteditor.widget;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;

import com.melsavio.texteditor.activity.TextEditorMainActivity;
import com.melsavio.texteditor.db.TextEditorProvider;
import com.melsavio.texteditor.prefs.PreferenceHelper;
import com.melsavio.texteditor.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑类
 */
public final class EditorSession {

    /**
     * Default encoding, replaced by the stored "charset" when a record is found.
     */
    String charset = "UTF-8";
    public String displayName;
    public String fileName;
    boolean isChanged;
    boolean isNew;
    boolean isReadOnly;
    /**
     * FileTextBuffer blocks of this file. The shown-list JSON stores each block's index, and
     * parseShownList looks that number up as a position here, so a block's index has to match its
     * place in this list.
     */
    ArrayList fileList;
    long lastModified;
    int lineBreak;
    int scrollY;
    /**
     * Cursor offset to restore; -1 means none, and SessionScrollHandler then puts the cursor at 0.
     */
    int selectStart;
    String tempFolder;
    int totalCount;
    MelsaVioEditText editText; //文本显示框
    final TabIndicator tabIndicator;
    private Handler handler;
    /**
     * At most one pending save; cancelTask runs before a new one starts and before deleteFiles.
     */
    private AsyncTask saveTask;
    final Context context;
    String filePath;

    public EditorSession(Context context, MelsaVioEditText MelsaVioEditText, String filePath,
                         TabIndicator tabIndicator) {
        this.saveTask = null;
        this.charset = "UTF-8";
        this.lineBreak = 2;
        this.isNew = false;
        this.isChanged = false;
        this.scrollY = 0;
        this.selectStart = -1;
        this.totalCount = 0;
        this.isReadOnly = false;
        this.fileList = new ArrayList();
        this.handler = new SessionScrollHandler(this);
        this.context = context;
        this.editText = MelsaVioEditText;
        this.tabIndicator = tabIndicator;
        this.displayName = this.tabIndicator.getTitle();
        // A new tab has no file yet, so one is named from the tab title and the creation time,
        // e.g. title "Untitled" at 1700 ms gives documentsPath/Untitled$$1700; that time also
        // becomes lastModified.
        if (TextUtils.isEmpty(filePath)) {
            this.isNew = true;
            this.lastModified = System.currentTimeMillis();
            this.fileName = tabIndicator.getTitle();
            filePath = this.fileName + "$$" + this.lastModified;
            this.filePath = FileLoader.documentsPath + File.separator + filePath;
        } else {
            this.filePath = filePath;
            File file = new File(this.filePath);
            this.fileName = file.getName();
            this.lastModified = file.lastModified();
        }
        ContentValues queryFile = TextEditorProvider.queryFile(this.context, this.filePath);
        if (queryFile != null) {
            String fileListJson = queryFile.getAsString("tempdes");
            // The filePath parameter is reused here to hold the shown-index JSON.
            filePath = queryFile.getAsString("showntempdes");
            String undoJson = queryFile.getAsString("undolist");
            String redoJson = queryFile.getAsString("redolist");
            int showLineNumbers = queryFile.getAsInteger("isshowlinenumber").intValue();
            int autoSize = queryFile.getAsInteger("isautosize").intValue();
            String extraJson = queryFile.getAsString("extra");
            float f = PreferenceHelper.getInstance(this.context).getFloat("CZ_Text_size");
            // All keys are read in one try, so a missing or mistyped key stops the rest: values
            // read before it stay, and later ones keep their defaults. For example, without
            // "lineBreak" the session keeps lineBreak 2 and selectStart -1.
            try {
                JSONObject jSONObject = new JSONObject(extraJson);
                this.isChanged = jSONObject.getBoolean("isChanged");
                this.isNew = jSONObject.getBoolean("isNew");
                // The size is in pixels; a stored size of 0 or less keeps the
                // current size.
                if (f > 0.0f) {
                    this.editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
                }
                this.displayName = jSONObject.getString("displayName");
                this.tabIndicator.setTitle(this.displayName);
                this.charset = jSONObject.getString("charset");
                this.tempFolder = jSONObject.getString("fileTempFolder");
                this.lineBreak = jSONObject.getInt("lineBreak");
                this.selectStart = jSONObject.getInt("selectStart");
                this.scrollY = jSONObject.getInt("mScrollY");
                this.totalCount = jSONObject.getInt("mTotalCount");
                if (!this.isReadOnly) {
                    this.isReadOnly = jSONObject.getBoolean("mIsReady");
                }
            } catch (JSONException ex) {
            }
            // SessionSaveTask stores "mIsLoading" in place of the block list while the file reader
            // is still loading; fileList then stays empty, and the shown list below comes out
            // empty too.
            if (!"mIsLoading".equalsIgnoreCase(fileListJson)) {
                this.fileList.clear();
                this.fileList.addAll(parseFileList(fileListJson));
            }
            // Must follow the fileList fill above, since the shown indexes are positions in
            // fileList.
            this.editText.setShownList(parseShownList(filePath));
            this.editText.getUndoHandler().setUndoJson(undoJson);
            this.editText.getUndoHandler().setRedoJson(redoJson);
            // Stored as integers; any value above 0 turns the option on.
            this.editText.setShownLineNumber(showLineNumbers > 0);
            this.editText.setAutoResize(autoSize > 0);
        }
        // The tab's modified mark follows isChanged.
        this.tabIndicator.setModified(this.isChanged);
        // Gives a new tab, or a record whose JSON stopped before "fileTempFolder", a fresh temp
        // folder name and creates that folder.
        ensureTempFolder();
    }

    /**
     * The scroll offset and selection are read here, on the calling thread, and passed into the
     * task, which then runs in the background.
     */
    public final void saveAsync() {
        cancelTask();
        int scrollY = this.editText.getScrollY();
        int selectionStart = this.editText.getSelectionStart();
        this.saveTask = new SessionSaveTask(this, selectionStart, scrollY);
        this.saveTask.execute(new Object[0]);
    }

    /**
     * 恢复
     */
    public final void restore() {
        // Only selectStart and mScrollY are re-read from the record. Message 50001 applies the
        // scroll after 300 ms, and SessionScrollHandler then sets the selection.
        String asString = null;
        ContentValues queryFile = TextEditorProvider.queryFile(this.context, this.filePath);
        float textSize = PreferenceHelper.getInstance(this.context).getFloat("CZ_Text_size");
        if (textSize > 0.0f) {
            this.editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (queryFile != null) {
            asString = queryFile.getAsString("extra");
            try {
                JSONObject jSONObject = new JSONObject(asString);
                this.selectStart = jSONObject.getInt("selectStart");
                this.scrollY = jSONObject.getInt("mScrollY");
            } catch (JSONException e) {
            }
        }
        this.handler.sendEmptyMessageDelayed(50001, 300);
        this.editText.requestFocus();
    }

    /**
     * 先删除当前的临时文件路径，如果是新建的，也将删除
     */
    public final void deleteFiles() {
        // The pending save is cancelled first, so a save not yet past its last cancel check does
        // not write the record back after it is deleted below.
        cancelTask();
        if (!TextUtils.isEmpty(this.tempFolder)) {
            FileUtils.deleteFolder(this.tempFolder);
        }
        // Only a new tab's file, whose path was built under documentsPath in the constructor, is
        // removed; an opened file is kept.
        if (this.isNew) {
            FileUtils.deleteFile(this.filePath);
        }
        TextEditorProvider.deleteFile(this.context, this.filePath);
    }

    /**
     * Blocks that still read their slice of the file at path get their own copy, so that file may
     * be replaced.
     */
    final void copyBlocksFrom(String path) {
        for (Object block : this.fileList) {
            FileTextBuffer buffer = (FileTextBuffer) block;
            // readText still takes the block from the shared file. writeText puts it into the
            // block's own file and clears sameAsOriginal, so later reads no longer touch path.
            if (buffer.sameAsOriginal && path.equals(buffer.fileName)) {
                buffer.writeText(buffer.readText());
            }
        }
    }

    private void cancelTask() {
        if (this.saveTask != null) {
            this.saveTask.cancel(true);
            this.saveTask = null;
        }
    }

    /**
     * Each non-null block becomes a string element holding its toString JSON; a null list gives
     * "[]" and an exception gives "".
     */
    public static String toJsonArray(ArrayList arrayList) {
        JSONArray jSONArray = new JSONArray();
        String json = "";
        if (arrayList != null) {
            try {
                if (arrayList.size() > 0) {
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        FileTextBuffer fileTextBuffer = (FileTextBuffer) it.next();
                        if (fileTextBuffer != null) {
                            jSONArray.put(fileTextBuffer.toString());
                        }
                    }
                }
            } catch (Exception e) {
                return json;
            }
        }
        json = jSONArray.toString();
        return json;
    }

    /**
     * Stores each shown block's index, e.g. blocks 3 and 4 shown give "[3,4]"; an exception gives
     * "", which parseShownList reads as an empty list.
     */
    final String getShownIndexesJson() {
        ArrayList shownList = this.editText.getShownList();
        JSONArray jSONArray = new JSONArray();
        String json = "";
        try {
            Iterator it = shownList.iterator();
            while (it.hasNext()) {
                jSONArray.put(((FileTextBuffer) it.next()).index);
            }
        } catch (Exception e) {
            return json;
        }
        json = jSONArray.toString();
        return json;
    }

    /**
     * Null entries are skipped. An index past the end of fileList throws, and the whole list is
     * then cleared, e.g. "[0,5]" with three blocks gives an empty list.
     */
    private ArrayList parseShownList(String json) {
        ArrayList arrayList = new ArrayList();
        if (!TextUtils.isEmpty(json) && this.fileList.size() > 0) {
            try {
                JSONArray jSONArray = new JSONArray(json);
                int length = jSONArray.length();
                for (int i = 0; i < length; i++) {
                    FileTextBuffer fileTextBuffer = (FileTextBuffer) this.fileList.get(jSONArray.getInt(i));
                    if (fileTextBuffer != null) {
                        arrayList.add(fileTextBuffer);
                    }
                }
            } catch (Exception e) {
                arrayList.clear();
            }
        }
        return arrayList;
    }

    /**
     * Entries that fromJson rejects are dropped; an error while reading the array keeps the blocks
     * collected so far.
     */
    private static ArrayList parseFileList(String json) {
        ArrayList arrayList = new ArrayList();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray jSONArray = new JSONArray(json);
                int length = jSONArray.length();
                for (int i = 0; i < length; i++) {
                    FileTextBuffer buffer = FileTextBuffer.fromJson(jSONArray.getString(i));
                    if (buffer != null) {
                        arrayList.add(buffer);
                    }
                }
            } catch (Exception e) {
            }
        }
        return arrayList;
    }

    /**
     * 确保临时文件夹存在
     */
    final boolean ensureTempFolder() {
        // When no folder is set, names one externalFilesPath/~t_<fileName><millis>. A plain file
        // at that path is deleted and replaced by a folder. The result is true when the folder
        // already existed or mkdirs created it.
        boolean ready = false;
        if (TextUtils.isEmpty(this.tempFolder)) {
            this.tempFolder = TextEditorMainActivity.externalFilesPath + File.separator + "~t_" + this.fileName + System.currentTimeMillis();
        }
        File file = new File(this.tempFolder);
        if (file.isDirectory()) {
            ready = true;
        } else if (!file.exists() || file.delete()) {
            ready = file.mkdirs();
        }
        return ready;
    }
}
