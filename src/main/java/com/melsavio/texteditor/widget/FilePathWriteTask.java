/*
 * Writes a list of text buffers to a file path on a background thread and reports success to a
 * callback on the main thread. writeFile first opens the file, truncates it to zero and closes it,
 * and only then calls writeLines. writeLines reopens the file and appends each buffer's text in
 * list order, with its line endings converted and encoded in the chosen charset. The execute
 * arguments are ignored.
 */
package com.melsavio.texteditor.widget;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;

public final class FilePathWriteTask extends AsyncTask {
    private ResultCallback callback;
    ArrayList lines;
    private int lineEnding;
    String path;
    private String charsetName;

    @Override
    protected final Object doInBackground(Object[] params) {
        return writeFile();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean bool = (Boolean) result;
        if (this.callback != null) {
            this.callback.onResult(bool.booleanValue());
        }
    }

    public FilePathWriteTask(String fullPath, ArrayList lines, String charSet, int lineEnding, ResultCallback callback) {
        this.lines = lines;
        this.path = fullPath;
        this.lineEnding = lineEnding;
        // A null or empty charset name falls back to "utf-8".
        if (TextUtils.isEmpty(charSet)) {
            this.charsetName = "utf-8";
        } else {
            this.charsetName = charSet;
        }
        this.callback = callback;
    }

    /**
     * Truncating first matters because writeLines appends at the current end; without it, new text
     * would follow the file's old bytes.
     */
    private Boolean writeFile() {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(this.path, "rw");
            file.setLength(0);
        } catch (Exception e) {
            // A file that cannot be opened or emptied is not written, so no text follows its old
            // bytes.
            if (file != null) {
                try {
                    file.close();
                } catch (Exception e2) {
                }
            }
            return Boolean.FALSE;
        } catch (Throwable th) {
            if (file != null) {
                try {
                    file.close();
                } catch (Exception e3) {
                }
            }
            throw th;
        }
        try {
            file.close();
        } catch (Exception e4) {
        }
        // Opening the file a second time can still fail; writeLines then reports false.
        return Boolean.valueOf(FilePathWriteTask.writeLines(this.lines, this.path, this.charsetName, this.lineEnding));
    }

    /**
     * Each piece is appended after the previous one by seeking to the file's length, so the file
     * holds the pieces in list order.
     */
    private static boolean writeLines(ArrayList lines, String path, String charsetName, int lineEnding) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(path, "rw");
            Iterator it = lines.iterator();
            while (it.hasNext()) {
                String text = ((FileTextBuffer) it.next()).readText();
                // 0: CR, 1: LF, 2: CRLF; any other value keeps the text unchanged
                if (lineEnding >= 0) {
                    if (lineEnding == 2) {
                        text = text.replaceAll("\r\n|\n|\r", "\r\n");
                    } else if (lineEnding == 0) {
                        text = text.replaceAll("\r\n|\n", "\r");
                    } else if (lineEnding == 1) {
                        text = text.replaceAll("\r\n|\r", "\n");
                    }
                }
                // Empty pieces write nothing and also leave the charset unchanged, so the first
                // non-empty piece still gets the byte order mark.
                if (text.length() > 0) {
                    byte[] bytes = text.getBytes(charsetName);
                    file.seek(file.length());
                    file.write(bytes);
                    // UTF-16 puts its byte order mark before every piece; only the file's start keeps it.
                    if (charsetName.equalsIgnoreCase("UTF-16")) {
                        charsetName = "UTF-16BE";
                    }
                }
            }
            try {
                file.close();
                return true;
            } catch (Exception e) {
                // A failure while closing fails the write too.
                return false;
            }
        } catch (Exception e2) {
            // Any failure, such as an unsupported charset or an I/O error, returns false and
            // leaves whatever was already appended in the file.
            if (file != null) {
                try {
                    file.close();
                } catch (Exception e3) {
                }
            }
            return false;
        } catch (Throwable th) {
            if (file != null) {
                try {
                    file.close();
                } catch (Exception e4) {
                }
            }
            throw th;
        }
    }
}
