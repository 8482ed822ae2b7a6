/*
 * One block of a text file and where its text lives. Until it is written or truncated, the block
 * is the byte range offset..offset+length of the file at fileName; after that it is the whole file
 * at filePath, and sameAsOriginal is false. load reads the text into a SpannableString with
 * zero-width BufferMarkers at both ends. Once that text is in the editor's Editable, getText,
 * saveEditable and replaceAll read between the markers while loaded is set. toString and fromJson
 * carry the fields through EditorSession's saved record.
 */
package com.melsavio.texteditor.widget;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.io.File;
import java.io.RandomAccessFile;

import com.melsavio.texteditor.prefs.RegexUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个文本类，记录下其基本的属性信息
 */
public final class FileTextBuffer {
    private boolean writing = false;
    private boolean loaded = false;
    /**
     * Text made by load, markers included; saveText empties it again.
     */
    CharSequence text = new SpannableString("");
    BufferMarker startMarker = null;
    /**
     * Set by markChanged and replaceAll; saveText writes only while it is set and clears it after
     * a successful write.
     */
    boolean changed;
    String charset = "UTF-8";
    public int end;
    /**
     * Path of the source file opened while sameAsOriginal is true.
     */
    String fileName;
    /**
     * The block's own file, tempFolder/index, used for every write and for reads once
     * sameAsOriginal is false.
     */
    String filePath;
    int index;
    boolean sameAsOriginal;
    /**
     * Byte position and byte count of the block in the source file.
     */
    long offset;
    long length;
    /**
     * Newline count of the text last written.
     */
    public int lineCount;
    /**
     * Whether the text last written ended in a newline.
     */
    boolean endsWithNewline;
    String tempPath;
    BufferMarker endMarker = null;
    int start;
    /**
     * Shared by all blocks; saveEditableFlagged sets it to 1, and nothing here resets it.
     */
    public static int sLastSaveMode = 0;
    /**
     * Character count of the loaded text less its newlines, set only by a load that read bytes.
     */
    int textLength;

    /**
     * The keys mirror toString; a missing or mistyped key returns null, which parseFileList drops.
     * Markers are not stored, so fresh ones are made with the block index as their offset.
     */
    public static FileTextBuffer fromJson(String json) {
        FileTextBuffer fileTextBuffer = new FileTextBuffer();
        try {
            JSONObject jSONObject = new JSONObject(json);
            fileTextBuffer.fileName = jSONObject.getString("mFileName");
            fileTextBuffer.filePath = jSONObject.getString("mName");
            fileTextBuffer.index = jSONObject.getInt("index");
            fileTextBuffer.offset = jSONObject.getLong("offset");
            fileTextBuffer.length = jSONObject.getLong("len");
            fileTextBuffer.sameAsOriginal = jSONObject.getBoolean("isSame");
            fileTextBuffer.start = jSONObject.getInt("start");
            fileTextBuffer.end = jSONObject.getInt("end");
            fileTextBuffer.lineCount = jSONObject.getInt("mLinecount");
            fileTextBuffer.endsWithNewline = jSONObject.getBoolean("mIsEndWithLB");
            fileTextBuffer.changed = jSONObject.getBoolean("isChanged");
            fileTextBuffer.charset = jSONObject.getString("mCharSet");
            fileTextBuffer.tempPath = jSONObject.getString("mTmpFile");
            if (fileTextBuffer.endMarker == null) {
                fileTextBuffer.endMarker = new BufferMarker(fileTextBuffer, fileTextBuffer.index);
            }
            if (fileTextBuffer.startMarker == null) {
                fileTextBuffer.startMarker = new BufferMarker(fileTextBuffer, fileTextBuffer.index);
            }
            return fileTextBuffer;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 标记变化
     */
    public final void markChanged() {
        this.changed = true;
    }

    public FileTextBuffer() {
    }

    /**
     * Writes the fields as JSON for EditorSession.toJsonArray; if a put fails, the keys added
     * before it are kept.
     */
    public final String toString() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("mFileName", this.fileName);
            jSONObject.put("mName", this.filePath);
            jSONObject.put("index", this.index);
            jSONObject.put("offset", this.offset);
            jSONObject.put("len", this.length);
            jSONObject.put("isSame", this.sameAsOriginal);
            jSONObject.put("start", this.start);
            jSONObject.put("end", this.end);
            jSONObject.put("mLinecount", this.lineCount);
            jSONObject.put("mIsEndWithLB", this.endsWithNewline);
            jSONObject.put("isChanged", this.changed);
            jSONObject.put("mCharSet", this.charset);
            jSONObject.put("mTmpFile", this.tempPath);
        } catch (JSONException e) {
        }
        return jSONObject.toString();
    }

    /**
     * offset and length are the byte offset and length of this slice in the original file
     * fileName; tempFolder is the temp folder. The folder is created unless it is
     * already a directory.
     */
    public FileTextBuffer(int index, long offset, long length, String tempFolder, String fileName, String charset) {
        // The block's file is named by its index, e.g. index 3 in /t gives /t/3. sameAsOriginal
        // starts true, so the first read comes from the source slice.
        File file = new File(tempFolder);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        this.tempPath = tempFolder;
        this.index = index;
        this.offset = offset;
        this.length = length;
        this.sameAsOriginal = true;
        this.filePath = tempFolder + "/" + this.index;
        this.fileName = fileName;
        this.charset = charset;
        this.endMarker = new BufferMarker(this, this.index);
        this.startMarker = new BufferMarker(this, this.index);
    }

    /**
     * 加载数据，读取
     */
    public final void load() {
        // Marked loaded before reading. A failed read takes that back, so the buffer is read from
        // its source again and no save writes its empty text over that source; only an empty
        // slice of a file not yet made (a new tab's) still counts as read.
        this.loaded = true;
        RandomAccessFile randomAccessFile = null;
        long readLength;
        long readOffset;
        String content;
        try {
            RandomAccessFile sourceFile;
            // The source slice is read while the block is unwritten; otherwise the whole own file
            // is read.
            if (this.sameAsOriginal) {
                sourceFile = new RandomAccessFile(this.fileName, "r");
                readLength = this.length;
                readOffset = this.offset;
                randomAccessFile = sourceFile;
            } else {
                sourceFile = new RandomAccessFile(this.filePath, "r");
                readOffset = 0;
                readLength = sourceFile.length();
                randomAccessFile = sourceFile;
            }
            // An empty range reads nothing, so text and textLength keep their current values.
            if (readLength > 0) {
                byte[] bytes = new byte[((int) readLength)];
                randomAccessFile.seek(readOffset);
                randomAccessFile.read(bytes);
                String rawText = new String(bytes, this.charset);
                // Line ends become \n, e.g. "a\r\nb\rc" becomes "a\nb\nc", so each line end counts
                // as one character in the editor.
                content = rawText.replaceAll("\r\n|\r", "\n");
                this.text = new SpannableString(content);
                this.textLength = this.text.length() - RegexUtils.countMatches("\n", content);
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (Exception e) {
                    }
                }
            } else if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            this.loaded = this.sameAsOriginal && this.length == 0;
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (Exception e2) {
                }
            }
        } catch (Throwable th) {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (Exception e3) {
                }
            }
            // Errors other than Exception still close the file, then pass on up.
            throw th;
        }
        // Zero-width markers at both ends delimit this buffer inside the Editable. The flag
        // Spanned.SPAN_MARK_MARK: a marker stays put when text is inserted exactly at its offset.
        if (this.text != null) {
            ((Spannable) this.text).setSpan(this.startMarker, 0, 0, Spanned.SPAN_MARK_MARK);
            ((Spannable) this.text).setSpan(this.endMarker, this.text.length(), this.text.length(), Spanned.SPAN_MARK_MARK);
        }
    }

    /**
     * 返回加载时不含换行符的字符数
     */
    public final int getTextLength() {
        return this.textLength;
    }

    /**
     * 从文件或者内存中获得字符串信息
     */
    public final String getText(Editable editable) {
        // Loaded text is taken from the Editable between the markers, so it includes edits;
        // otherwise it is read from disk.
        if (this.loaded) {
            return getSelectedText(editable);
        }
        return readText();
    }

    /**
     * 获取Editable中两个标记之间的字符串
     */
    private String getSelectedText(Editable editable) {
        // Gives "" when a marker is missing from the Editable (span end -1), past its end, or when
        // the two are reversed. A start equal to the Editable length also gives "", e.g. markers
        // at 10 and 10 in a 10-character Editable.
        String selectedText;
        int startPosition = getStartPosition(editable);
        int endPosition = getEndPosition(editable);
        if (startPosition < 0 || endPosition < 0 || endPosition > editable.length() || startPosition >= editable.length() || startPosition > endPosition) {
            selectedText = "";
        } else {
            selectedText = "";
            try {
                CharSequence subSequence = editable.subSequence(startPosition, endPosition);
                if (TextUtils.isEmpty(subSequence)) {
                } else {
                    selectedText = subSequence.toString();
                }
            } catch (Exception e) {
            }
        }
        return selectedText;
    }

    /**
     * 从文件中读取文本
     */
    public final String readText() {
        // Chooses the same source as load but changes no field; an unreadable source or an empty
        // range gives "".
        RandomAccessFile randomAccessFile = null;
        long readLength;
        long readOffset;
        String content;
        try {
            RandomAccessFile sourceFile;
            if (this.sameAsOriginal) {
                sourceFile = new RandomAccessFile(this.fileName, "r");
                readLength = this.length;
                readOffset = this.offset;
            } else {
                sourceFile = new RandomAccessFile(this.filePath, "r");
                readOffset = 0;
                readLength = sourceFile.length();
            }
            randomAccessFile = sourceFile;
            if (readLength > 0) {
                byte[] bytes = new byte[((int) readLength)];
                randomAccessFile.seek(readOffset);
                randomAccessFile.read(bytes);
                content = new String(bytes, this.charset).replaceAll("\r\n|\r", "\n");
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (Exception e) {
                    }
                }
                return content;
            } else if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (Exception e) {
                }
                return "";
            }
        } catch (Exception e) {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (Exception e2) {
                }
            }
            return "";
        } catch (Throwable th) {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (Exception e) {
                }
            }
            throw th;
        }
        return "";
    }

    public final int getEndPosition(Editable editable) {
        return editable.getSpanEnd(this.endMarker);
    }

    /**
     * The start marker is zero-width, so its span end is its offset; both getters give -1 when
     * their marker is not in the Editable.
     */
    public final int getStartPosition(Editable editable) {
        return editable.getSpanEnd(this.startMarker);
    }

    /**
     * 保存数据到文件中
     */
    public final void saveText(String blockText) {
        // Writes only when changed, but always unloads: text becomes empty and the next getText
        // reads from disk. A failed write leaves the buffer on its last source and still changed.
        if (this.changed) {
            RandomAccessFile randomAccessFile = null;
            long length;
            try {
                // Mode "rw" creates the file when it is absent.
                randomAccessFile = new RandomAccessFile(this.filePath, "rw");
                // Encoded in the block's own charset, the same one used to read it.
                byte[] bytes = blockText.getBytes(this.charset);
                this.writing = true;
                length = bytes.length;
                randomAccessFile.seek(0);
                randomAccessFile.write(bytes);
                // Cutting the file to the new byte count drops what a longer earlier text left,
                // e.g. 100 old bytes and 60 new ones leave a 60-byte file.
                randomAccessFile.setLength(length);
                this.sameAsOriginal = false;
                this.lineCount = RegexUtils.countMatches("\n", blockText);
                this.endsWithNewline = blockText.endsWith("\n");
                this.changed = false;
            } catch (Exception e) {
            } finally {
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (Exception e2) {
                    }
                }
            }
        }
        this.writing = false;
        this.loaded = false;
        this.text = new SpannableString("");
    }

    /**
     * 清空文件
     */
    public final void truncate() {
        // sameAsOriginal is cleared before the file is touched, so reads go to the own file even
        // if emptying it fails; lineCount and endsWithNewline are reset either way.
        this.sameAsOriginal = false;
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(this.filePath, "rw");
            randomAccessFile.seek(0);
            randomAccessFile.setLength(0);
        } catch (Exception e) {
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (Exception e2) {
                }
            }
        }
        this.lineCount = 0;
        this.endsWithNewline = false;
    }

    /**
     * 写入到文件中
     */
    public final void writeText(String blockText) {
        // Unlike saveText, this leaves changed, loaded and text alone; lineCount and
        // endsWithNewline follow blockText whether or not the write worked.
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(this.filePath, "rw");
            byte[] bytes = blockText.getBytes(this.charset);
            this.writing = true;
            long length = bytes.length;
            randomAccessFile.seek(0);
            randomAccessFile.write(bytes);
            randomAccessFile.setLength(length);
            this.sameAsOriginal = false;
        } catch (Exception e) {
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (Exception e2) {
                }
            }
        }
        this.lineCount = RegexUtils.countMatches("\n", blockText);
        this.endsWithNewline = blockText.endsWith("\n");
    }

    /**
     * 保存当前的Editable中的数据
     */
    public final boolean saveEditable(Editable editable) {
        // Writes the marker range of a loaded buffer to its per-buffer file. Unloaded buffers are
        // left alone, though the temp folder is still created. False when that write failed.
        boolean written = true;
        File file = new File(this.tempPath);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        if (this.loaded) {
            // An invalid marker range yields "" here, and that empty text is what gets written.
            String selectedText = getSelectedText(editable);
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(this.filePath, "rw");
                byte[] bytes = selectedText.getBytes(this.charset);
                this.writing = true;
                long length = bytes.length;
                randomAccessFile.seek(0);
                randomAccessFile.write(bytes);
                randomAccessFile.setLength(length);
                // Only a written buffer leaves its slice of the original file.
                this.sameAsOriginal = false;
            } catch (Exception e) {
                written = false;
            } finally {
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (Exception e2) {
                    }
                }
            }
            this.lineCount = RegexUtils.countMatches("\n", selectedText);
            this.endsWithNewline = selectedText.endsWith("\n");
        }
        // An unloaded buffer returns true, since no write was tried.
        return written;
    }

    /**
     * 将Editable中的内容保存到文本文件中
     */
    public final void saveEditableFlagged(Editable editable) {
        // Does the same write as saveEditable but returns no result, and it sets sLastSaveMode to
        // 1 when the buffer is loaded.
        File file = new File(this.tempPath);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        if (this.loaded) {
            String selectedText = getSelectedText(editable);
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(this.filePath, "rw");
                byte[] bytes = selectedText.getBytes(this.charset);
                this.writing = true;
                long length = bytes.length;
                randomAccessFile.seek(0);
                randomAccessFile.write(bytes);
                randomAccessFile.setLength(length);
                // Only a written buffer leaves its slice of the original file.
                this.sameAsOriginal = false;
            } catch (Exception e) {

            } finally {
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (Exception e) {
                    }
                }
            }
            int countMatches = RegexUtils.countMatches("\n", selectedText);
            sLastSaveMode = 1;
            this.lineCount = countMatches;
            this.endsWithNewline = selectedText.endsWith("\n");
        }
    }

    /**
     * 替换数据
     */
    public final int replaceAll(Editable editable, String target, String replacement, UndoWatcher undoWatcher) {
        // Returns 1 after an in-editor replacement, 0 once the on-disk rewrite is written, and -1
        // when nothing was replaced, the rewrite failed or an exception escaped.
        int result = -1;
        try {
            if (this.loaded) {
                int startPosition = getStartPosition(editable);
                int endPosition = getEndPosition(editable);
                // A negative position means a marker is not in the Editable, and nothing is
                // replaced.
                if (startPosition >= 0 && endPosition >= 0) {
                    CharSequence subSequence = editable.subSequence(startPosition, endPosition);
                    // An empty block replaces nothing and returns -1.
                    if (!TextUtils.isEmpty(subSequence)) {
                        // Both the search text and the replacement are taken literally.
                        String replaced = subSequence.toString().replace(target, replacement);
                        undoWatcher.suppressNextRecord();
                        editable.replace(startPosition, endPosition, replaced);
                        // The flags are read before the markers are removed, since removeSpan
                        // drops them.
                        int spanFlags = editable.getSpanFlags(this.startMarker);
                        int spanFlags1 = editable.getSpanFlags(this.endMarker);
                        editable.removeSpan(this.startMarker);
                        editable.removeSpan(this.endMarker);
                        // The markers are set again so they bound exactly the new text, from
                        // startPosition to startPosition plus the new length. For example, block
                        // "a-a" at 10..13 with "a" replaced by "bb" becomes "bb-bb", and the end
                        // marker moves to 15.
                        editable.setSpan(this.startMarker, startPosition, startPosition, spanFlags);
                        editable.setSpan(this.endMarker, replaced.length() + startPosition, startPosition + replaced.length(), spanFlags1);
                        // Flagged so a later saveText writes the block; the unloaded branch below
                        // writes at once and leaves changed as it is.
                        this.changed = true;
                        result = 1;
                    }
                }
            } else {
                // Reads from the current source, slice or own file, and writes the result to the
                // own file without loading it.
                String replaced = readText().replace(target, replacement);
                RandomAccessFile randomAccessFile = null;
                try {
                    randomAccessFile = new RandomAccessFile(this.filePath, "rw");
                    byte[] bytes = replaced.getBytes(this.charset);
                    long length = bytes.length;
                    randomAccessFile.seek(0);
                    randomAccessFile.write(bytes);
                    randomAccessFile.setLength(length);
                    // Only once written does the buffer leave the original file, and 0 is
                    // returned; a failed write keeps the buffer as it was and gives -1.
                    this.sameAsOriginal = false;
                    result = 0;
                } catch (Exception e) {
                } finally {
                    if (randomAccessFile != null) {
                        try {
                            randomAccessFile.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return result;
    }
}
