/*
 * Starts an asynchronous load of the editor's file and reports that file's state to the activity.
 * The constructor takes the session from the edit text and starts a FileLoadTask at once. The task
 * handle is kept so that cancelTask and reload can cancel it, and the loading flag stays set until
 * finishLoading clears it. Static helpers take the loader or a file as an argument: one picks a
 * UTF-16 byte order from a BOM, one detects the line ending from the head of the file, and one
 * maps a line-ending code to its separator. notifyFileStatus compares the disk file with the
 * session and posts status messages to the activity's main handler.
 */
package com.melsavio.texteditor.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;

import com.melsavio.texteditor.activity.FileBrowser;
import com.melsavio.texteditor.util.FileSizeUtils;
import com.melsavio.texteditor.util.FileUtils;
import com.melsavio.texteditor.util.SharedPrefsUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class FileLoader {
    public static final String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
    static final String documentsPath = FileLoader.externalStoragePath + "/Documents";
    /**
     * Set by startLoad, and cleared in this class only by finishLoading; isLoading reports it.
     */
    boolean loading = false;
    /**
     * The editor's session, taken from the edit text; detectUtf16ByteOrder may rewrite its
     * charset.
     */
    EditorSession fileInfo = null;
    private AsyncTask loadTask = null;
    private MelsaVioEditText editText;
    EditorTab listener;
    private final Context appContext;

    // 0: CR, 1: LF, 2: CRLF
    static String lineSeparatorFor(int lineEnding) {
        String s;
        // Unknown codes fall back to CRLF, while scanLineEnding falls back to LF.
        switch (lineEnding) {
            case 0:
                s = "\r";
                break;
            case 1:
                s = "\n";
                break;
            case 2:
                s = "\r\n";
                break;
            default:
                s = "\r\n";
                break;
        }
        return s;
    }

    // Narrows a plain UTF-16 charset to the byte order given by the BOM
    static void detectUtf16ByteOrder(FileLoader fileLoader, byte[] bytes) {
        // Only a charset named utf-16, in any case, with at least two bytes is narrowed; any other
        // charset, or bytes that match neither BOM, leave it unchanged. Example: FE FF 00 41
        // selects UTF-16BE.
        if (fileLoader.fileInfo.charset.equalsIgnoreCase("utf-16") && bytes != null && bytes.length > 1) {
            String[] bigEndianBom = {"FE", "FF"};
            String[] littleEndianBom = {"FF", "FE"};
            String[] head = new String[2];
            // Masking with 0xFF turns the signed byte into 0..255, so byte -2 formats as FE rather
            // than as a negative number.
            head[0] = String.format("%02X", bytes[0] & 0xFF);
            head[1] = String.format("%02X", bytes[1] & 0xFF);
            if (bigEndianBom[0].equalsIgnoreCase(head[0]) && bigEndianBom[1].equalsIgnoreCase(head[1])) {
                fileLoader.fileInfo.charset = "UTF-16BE";
            } else if (littleEndianBom[0].equalsIgnoreCase(head[0]) && littleEndianBom[1].equalsIgnoreCase(head[1])) {
                fileLoader.fileInfo.charset = "UTF-16LE";
            }
        }
    }

    static void closeQuietly(RandomAccessFile file) {
        if (file != null) {
            try {
                file.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Clears the loading flag; the result is always false.
     */
    static boolean finishLoading(FileLoader fileLoader) {
        fileLoader.loading = false;
        return false;
    }

    public FileLoader(MelsaVioEditText melsaVioEditText, EditorTab editorTab) {
        this.editText = melsaVioEditText;
        this.listener = editorTab;
        this.appContext = this.editText.getContext().getApplicationContext();
        this.fileInfo = this.editText.getFileDes();
        // A new FileLoader is already loading, with an empty charset, by the time the constructor
        // returns.
        startLoad("");
    }

    public final boolean isLoading() {
        return this.loading;
    }

    public final void stopLoading() {
        cancelTask();
    }

    /**
     * cancel(true) may interrupt the worker; nulling the handle makes a second call do nothing.
     */
    public final void cancelTask() {
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
    }

    public static void release() {
    }

    public final void notifyFileStatus() {
        // Status 1 when the disk copy's lastModified is newer than the session's, 2 when the file
        // is gone and the session is not marked isNew, otherwise 0.
        File file = new File(this.fileInfo.filePath);
        // 0: unchanged, 1: modified on disk, 2: missing from disk
        int status;
        if (file.exists()) {
            if (file.lastModified() > this.fileInfo.lastModified) {
                status = 1;
            } else {
                status = 0;
            }
        } else if (!this.fileInfo.isNew) {
            status = 2;
        } else {
            status = 0;
        }
        // Only status 2 acts here, by showing the save dialog.
        if (status == 2) {
            this.editText.showSaveDialog();
        }
        // Nothing is sent without a main handler. Otherwise five messages go out in order: what 3
        // with arg1 0, what 2 with the size text, what 4 with the charset, what 1 with the line
        // count in arg1 and what 0 with the character count in arg2.
        if (this.editText.activity.mainHandler != null) {
            Message currentLineMessage = new Message();
            currentLineMessage.arg1 = 0;
            currentLineMessage.what = 3;
            this.editText.activity.mainHandler.sendMessage(currentLineMessage);
            Message fileSizeMessage = new Message();
            fileSizeMessage.obj = resolveFileSize(FileSizeUtils.getFileSize(this.fileInfo.filePath));
            fileSizeMessage.what = 2;
            this.editText.activity.mainHandler.sendMessage(fileSizeMessage);
            String charset = this.editText.getCharset();
            // A charset saved under CHARSET_KEY in share_data takes priority over the editor's
            // own; without the key the editor's charset is sent.
            boolean hasStoredCharset = this.appContext.getSharedPreferences("share_data", Context.MODE_PRIVATE).contains(SharedPrefsUtils.CHARSET_KEY);
            String storedCharset = (String) SharedPrefsUtils.get(this.appContext, SharedPrefsUtils.CHARSET_KEY, "UTF-8");
            Message charsetMessage = new Message();
            if (hasStoredCharset) {
                charsetMessage.obj = storedCharset;
            } else {
                charsetMessage.obj = charset;
            }
            charsetMessage.what = 4;
            this.editText.activity.mainHandler.sendMessage(charsetMessage);
            Message lineCountMessage = new Message();
            lineCountMessage.arg1 = this.editText.getAllLines();
            lineCountMessage.what = 1;
            this.editText.activity.mainHandler.sendMessage(lineCountMessage);
            Message sizeMessage = new Message();
            sizeMessage.arg2 = this.editText.getCharCount();
            sizeMessage.what = 0;
            this.editText.activity.mainHandler.sendMessage(sizeMessage);
        }
    }

    // A zero size is looked up again among the app's own files with the same base name
    private String resolveFileSize(String size) {
        // Only the exact text 0B triggers the lookup. The part of the name before its first dot is
        // searched for in each listed name, and the last listed file that contains it supplies the
        // size. Example: notes.txt gives notes, so a listed notes_copy would be used.
        if (size.equals("0B")) {
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + this.appContext.getPackageName() + "/files");
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                String resolvedSize = size;
                for (File listed : files) {
                    if (this.fileInfo.fileName.contains(".")) {
                        String baseName = this.fileInfo.fileName.substring(0, this.fileInfo.fileName.indexOf("."));
                        if (listed.getName().contains(baseName)) {
                            resolvedSize = FileSizeUtils.getFileSize(listed.getPath());
                        }
                    }
                }
                size = resolvedSize;
            }
        }
        return size;
    }

    private void startLoad(String charset) {
        this.loading = true;
        this.loadTask = new FileLoadTask(this, charset).execute("");
    }

    static int detectLineEnding(String charsetName, File file) {
        RandomAccessFile randomAccessFile = null;
        int lineEnding;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            // At most the first 20480 bytes are read; an empty file gives an empty buffer, which
            // scans to LF.
            byte[] head = new byte[(int) Math.min(randomAccessFile.length(), 20480L)];
            randomAccessFile.read(head);
            lineEnding = scanLineEnding(charsetName, head, head.length);
        } catch (Exception e) {
            // Any failure, including an unknown charset name, falls back to LF (1).
            lineEnding = 1;
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (Exception e) {
                }
            }
        }
        return lineEnding;
    }

    // Returns 0 for CR, 1 for LF (also the default) and 2 for CRLF
    private static int scanLineEnding(String charsetName, byte[] bytes, int length) {
        // CR and LF are encoded in the given charset, so the same scan covers single-byte and
        // two-byte encodings.
        Charset charset = Charset.forName(charsetName);
        byte[] crBytes = {13};
        byte[] lfBytes = {10};
        if (charset != null) {
            ByteBuffer crBuffer = charset.encode("\r");
            crBytes = new byte[crBuffer.limit()];
            crBuffer.get(crBytes);
            ByteBuffer lfBuffer = charset.encode("\n");
            lfBytes = new byte[lfBuffer.limit()];
            lfBuffer.get(lfBytes);
        }
        // A CR that is not one byte wide selects the pairwise scan, which checks two bytes at even
        // offsets only. Example in UTF-16BE: 00 0D 00 0A at offset 0 gives CRLF (2).
        if (crBytes.length != 1) {
            for (int i = 0; i < length - 2; i += 2) {
                if (bytes[i] == lfBytes[0] && bytes[i + 1] == lfBytes[1]) {
                    return 1;
                }
                if (bytes[i] == crBytes[0] && bytes[i + 1] == crBytes[1]) {
                    return (bytes[i + 2] == lfBytes[0] && bytes[i + 3] == lfBytes[1]) ? 2 : 0;
                }
            }
            return 1;
        }
        // The first LF or CR decides. Example: a b CR LF gives 2 at offset 2, and a CR followed by
        // any other byte gives 0. The loop stops one byte short, so a CR in the last byte is not
        // examined.
        for (int i = 0; i < length - 1; i++) {
            if (bytes[i] == lfBytes[0]) {
                return 1;
            }
            if (bytes[i] == crBytes[0]) {
                return bytes[i + 1] == lfBytes[0] ? 2 : 0;
            }
        }
        return 1;
    }

    public static boolean deleteCacheFile() {
        // Failures are ignored, and the result is always false.
        File file = new File(FileBrowser.tempPath);
        if (file.exists()) {
            try {
                FileUtils.delete(file);
            } catch (Exception e) {
            }
        }
        return false;
    }

    public final void reload(String charset) {
        // The old task is asked to stop before a load with the new charset starts.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        startLoad(charset);
    }
}
