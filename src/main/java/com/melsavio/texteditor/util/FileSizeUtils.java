package com.melsavio.texteditor.util;

import java.io.File;
import java.util.Locale;

public final class FileSizeUtils {

    /**
     * Size of the file at path as text, for example "512B", "1.50KB" or "2.25MB"; "0B" for an
     * empty or missing file.
     */
    public static String getFileSize(String path) {
        long size = path == null ? 0 : new File(path).length();
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        }
        if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }
}
