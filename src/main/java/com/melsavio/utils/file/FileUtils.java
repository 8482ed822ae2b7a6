/*
 * Reads whole files into byte arrays or UTF-8 strings, and writes strings, byte arrays or streams
 * out to files, turning any exception into a null or false result. Text reads go through
 * readBytes. Every write ends in writeStream, since writeBytes wraps its array in an in-memory
 * stream, so all writes share one copy loop and one close step.
 */
package com.melsavio.utils.file;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Whole-file text and byte reads and writes. Failures give null or false, never an exception.
 */
public final class FileUtils {

    public static byte[] readBytes(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at end of file. Only the first len bytes
            // of a chunk are valid, so a 10-byte file gives one write of 10.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on success and failure alike; in stays null if the FileInputStream constructor
            // threw, and close skips null.
            close(in);
        }
    }

    public static String readString(File file) {
        byte[] data = readBytes(file);
        return data == null ? null : new String(data, java.nio.charset.StandardCharsets.UTF_8);
    }

    public static boolean writeString(String text, File file) {
        return writeBytes(text.getBytes(java.nio.charset.StandardCharsets.UTF_8), file);
    }

    public static boolean writeBytes(byte[] data, File file) {
        return writeStream(new ByteArrayInputStream(data), file);
    }

    /**
     * Copies the stream into the file and closes both.
     */
    public static boolean writeStream(InputStream in, File file) {
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so a failure partway leaves it partly
            // written while the result is false.
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // The caller's input stream is closed too, even when the output file could not be
            // opened, so a stream passed in cannot be read again afterwards.
            close(in);
            close(out);
        }
    }

    /**
     * Swallows close errors so that a finally block never replaces the method's return value with
     * an exception.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
