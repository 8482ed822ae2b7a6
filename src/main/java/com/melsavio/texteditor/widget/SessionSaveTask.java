/*
 * Background task that writes an EditorSession's state into TextEditorProvider. It saves the block
 * list JSON, the shown block indexes, undo and redo JSON, two editor flags, and an extra JSON of
 * session fields with the selection and scroll passed in at construction. It checks isCancelled
 * between steps and skips the write once cancelled; the result is null in every case.
 */
package com.melsavio.texteditor.widget;

import android.os.AsyncTask;

import com.melsavio.texteditor.db.TextEditorProvider;
import com.melsavio.texteditor.prefs.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在后台保存编辑状态
 */
final class SessionSaveTask extends AsyncTask {
    final int selectStart;
    final int scrollY;
    final EditorSession owner;

    /**
     * selectStart and scrollY come from saveAsync, read on the caller's thread, not from the
     * editor here.
     */
    SessionSaveTask(EditorSession session, int selectStart, int scrollY) {
        this.owner = session;
        this.selectStart = selectStart;
        this.scrollY = scrollY;
    }

    protected final Object doInBackground(Object[] objects) {
        return this.saveState();
    }

    private Boolean saveState() {
        // While the file reader is still loading, "mIsLoading" is stored instead of the buffer list.
        String mFileTempDesc = owner.editText.getFileReader().isLoading() ? "mIsLoading" : EditorSession.toJsonArray(owner.fileList);
        if (!isCancelled()) {
            String shownIndexesJson = owner.getShownIndexesJson();
            if (!isCancelled()) {
                String undoJson = owner.editText.getUndoHandler().getUndoJson();
                String redoJson = owner.editText.getUndoHandler().getRedoJson();
                if (!isCancelled()) {
                    JSONObject jSONObject = new JSONObject();
                    try {
                        jSONObject.put("isChanged", owner.isChanged);
                        jSONObject.put("isNew", owner.isNew);
                        jSONObject.put("displayName", owner.tabIndicator.getTitle());
                        // Stored as a string; EditorSession's constructor and restore take the
                        // size from preferences rather than from this key.
                        jSONObject.put("textsize", String.valueOf(PreferenceHelper.getInstance(owner.context).getFloat("CZ_Text_size")));
                        jSONObject.put("lineBreak", owner.lineBreak);
                        jSONObject.put("charset", owner.charset);
                        jSONObject.put("fileTempFolder", owner.tempFolder);
                        jSONObject.put("selectStart", this.selectStart);
                        jSONObject.put("mScrollY", this.scrollY);
                        jSONObject.put("mTotalCount", owner.totalCount);
                        // isReadOnly goes under "mIsReady", the key EditorSession's constructor
                        // reads it back from.
                        jSONObject.put("mIsReady", owner.isReadOnly);
                    } catch (JSONException e) {
                    }
                    String extraJson = jSONObject.toString();
                    // This is the last check before the write; a cancel after this point no longer
                    // stops it.
                    if (isCancelled()) {
                        return null;
                    }
                    TextEditorProvider.saveFile(owner.context, owner.filePath, mFileTempDesc, shownIndexesJson, undoJson, redoJson, owner.editText.getShownLineNumber(), owner.editText.getAutoResize(), extraJson);
                }
            }
        }
        return null;
    }
}
