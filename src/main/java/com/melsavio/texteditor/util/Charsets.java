package com.melsavio.texteditor.util;

/**
 * The charsets offered for reloading and for saving a file.
 */
public final class Charsets {
    public static final String[] encodings = {
            "UTF-8", "UTF-16", "UTF-16BE", "UTF-16LE", "GBK", "GB2312", "GB18030", "Big5",
            "US-ASCII", "ISO-8859-1", "windows-1252", "Shift_JIS", "EUC-JP", "EUC-KR"
    };
}
