package com.melsavio.texteditor.util;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.File;
import java.nio.charset.Charset;

/**
 * Guesses a file's charset from its bytes.
 */
public final class EncodingDetector {

    /**
     * An undecided guess, a failure, a charset this platform lacks (as HZ-GB-2312),
     * or plain ASCII (which UTF-8 reads the same and which could not hold what is typed later)
     * gives UTF-8.
     */
    public String detect(File file) {
        String charset = null;
        try {
            charset = UniversalDetector.detectCharset(file);
        } catch (Exception e) {
        }
        if (charset == null || !Charset.isSupported(charset) || charset.equalsIgnoreCase("US-ASCII")) {
            charset = "UTF-8";
        }
        return charset;
    }
}
