/*
 * Writes the text of a list of FileTextBuffer pieces to a DocumentFile on a background thread and
 * reports true or false to a ResultCallback on the main thread. If the document does not exist or
 * cannot be written, the result is false and nothing is opened. Pieces are written in list order.
 * Each is converted to one line ending if asked and is encoded in the given charset, which
 * defaults to utf-8 when empty or null.
 */
package com.melsavio.texteditor.widget;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.melsavio.texteditor.activity.TextEditorApplication;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 写文件
 */
public final class FileWriteTask extends AsyncTask {
    android.support.v4.provider.DocumentFile fileHandle;
    ArrayList shownList;
    /**
     * 0 means CR, 1 means LF and 2 means CRLF. A negative value, or any other number, keeps the
     * text's own line breaks.
     */
    private int lineEnding;
    private String encoding;
    private ResultCallback callback;
    @Override
    protected final Object doInBackground(Object[] params) {
        if(fileHandle != null && fileHandle.exists() && fileHandle.canWrite()) {
            return writeLines(shownList, fileHandle, encoding, lineEnding);
        }
        return false;
    }
    @Override
    protected final void onPostExecute(Object object) {
        // doInBackground returns only Booleans, so this cast holds.
        Boolean result = (Boolean) object;
        if (callback != null) {
            callback.onResult(result);
        }
    }
    public FileWriteTask(android.support.v4.provider.DocumentFile fileHandle, ArrayList shownList,
        String encoding, int lineEnding, ResultCallback callback) {
        this.shownList = shownList;
        this.fileHandle = fileHandle;
        this.lineEnding = lineEnding;
        if (TextUtils.isEmpty(encoding)) {
            this.encoding = "utf-8";
        } else {
            this.encoding = encoding;
        }
        this.callback = callback;
    }
    private static boolean writeLines(ArrayList shownList,
        android.support.v4.provider.DocumentFile fileTextBufferArray, String encoding, int lineEnding) {
        boolean result = false;
        OutputStream outStream = null;
        try {
            // The "wt" mode truncates, so shorter content leaves no tail of the old file.
            outStream = TextEditorApplication.getInstance().getContentResolver().openOutputStream(fileTextBufferArray.getUri(), "wt");
            for (Iterator i = shownList.iterator(); i.hasNext();) {
                FileTextBuffer sp = (FileTextBuffer) i.next();
                String line = sp.readText();
                // 负值表示保留原有换行符
                if (lineEnding >= 0) {
                    if (lineEnding == 2) {
                        // CRLF is listed first so it becomes one CRLF, not two: "a\nb\r\n" becomes
                        // "a\r\nb\r\n".
                        line = line.replaceAll("\r\n|\n|\r", "\r\n");
                    } else if (lineEnding == 0) {
                        // Only CRLF and LF are matched here, so a lone CR stays as it is.
                        line = line.replaceAll("\r\n|\n", "\r");
                    } else if (lineEnding == 1) {
                        line = line.replaceAll("\r\n|\r", "\n");
                    }
                }
                // An empty piece writes nothing and leaves the encoding unchanged, so the byte
                // order mark still goes with the first non-empty piece.
                if (line.length() > 0) {
                    byte[] strBuffer = line.getBytes(encoding);
                    outStream.write(strBuffer, 0, strBuffer.length);
                    // UTF-16 puts its byte order mark before every piece; only the file's start keeps it.
                    if (encoding.equalsIgnoreCase("UTF-16")) {
                        // Java's UTF-16 encoder writes big-endian, so UTF-16BE keeps the same byte
                        // order without repeating the mark.
                        encoding = "UTF-16BE";
                    }
                }
            }
            // Reached only when every piece was written. Any exception while opening, encoding or
            // writing skips this line and leaves false.
            result = true;
        } catch (Exception e) {
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    // Closing flushes the last bytes to the provider, so a failure here fails the
                    // write.
                    result = false;
                }
            }
        }
        return result;
    }
}
