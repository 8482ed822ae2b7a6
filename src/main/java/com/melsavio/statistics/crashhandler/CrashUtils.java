/*
 * Static helpers for crash reporting: reading the current process name, gzip-compressing and
 * AES-encrypting files, reading app version data and the device serial, hex and MD5 encoding, and
 * writing a crash report to a timestamped text file. saveCrashLog takes its content from
 * CrashReport.collect and its directory from CrashStorage.getCrashDir, and CrashHandler calls it
 * on an uncaught exception. Lookups that fail return null, an empty string or 0 instead of
 * throwing; gzipFile and encryptAes pass their exceptions to the caller.
 */
package com.melsavio.statistics.crashhandler;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.melsavio.statistics.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class CrashUtils {

    /**
     * Returns the first argument of /proc/self/cmdline as the process name, or null when the file
     * is empty, unreadable or cannot be decoded.
     */
    public static String getProcessName() {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[256];
            int length = 0;

            // the process name ends at the first NUL byte
            int read;
            // read returns 0 at the NUL and -1 at end of file, and both end the loop; a name
            // longer than 256 bytes is cut to its first 256.
            while ((read = stream.read()) > 0 && length < buffer.length) {
                buffer[length++] = (byte) read;
            }

            if (length <= 0) {
                return null;
            }

            return new String(buffer, 0, length, "UTF-8");
        } catch (Throwable e) {
            return null;
        } finally {
            closeQuietly(stream);
        }
    }

    private static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Throwable e) {
            }
        }

    }

    /**
     * Compresses the whole file in memory and returns the gzip bytes; closing the GZIPOutputStream
     * before toByteArray writes the gzip trailer, without which the result would be incomplete.
     */
    public static byte[] gzipFile(File file) throws IOException {
        FileInputStream input = new FileInputStream(file);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        // The file is read in chunks of 512 KiB, but the compressed output still grows in memory
        // until the end.
        byte[] buffer = new byte[524288];

        int read;
        while ((read = input.read(buffer)) != -1) {
            gzip.write(buffer, 0, read);
        }

        input.close();
        gzip.close();
        return bytes.toByteArray();
    }

    /**
     * Encrypts with AES in ECB mode with PKCS5 padding, so the output is the input length rounded
     * up to the next multiple of 16, with a full block added when it is already a multiple: 20
     * bytes give 32, and 16 bytes give 32.
     */
    public static byte[] encryptAes(Context context, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String configuredKey = context.getString(R.string.crash_upload_s_k);
        String key = configuredKey;
        // When the string resource still holds its placeholder value, a fixed built-in key string
        // is used instead.
        if ("CRASH_UPLOAD_AES_KEY_PLACE_HOLDER".equals(configuredKey)) {
            key = "YOUR_32_CHAR_AES_KEY_PLACEHOLDER";
        }

        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key bytes come from the platform default charset, and AES accepts only 16, 24 or 32
        // of them; any other length makes init throw InvalidKeyException.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
        return cipher.doFinal(data);
    }

    /**
     * Returns an empty string when the package info cannot be found.
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = "";

        try {
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
        }

        return versionName;
    }

    /**
     * Returns 0 when the package info cannot be found.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return 0;
        }
    }


    /**
     * Reads the ro.serialno system property through reflection on android.os.SystemProperties; any
     * failure, or a null result, gives an empty string.
     */
    public static String getSerialNumber() {
        String serial = "";
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            serial = (String) systemProperties.getMethod("get", String.class).invoke(systemProperties, "ro.serialno");
        } catch (Exception e) {
            return serial;
        }

        if (serial == null) {
            serial = "";
        }

        return serial;
    }

    /**
     * Lowercase hex with two characters per byte, or null for a null array.
     */
    public static String toHex(byte[] data) {
        String hex;
        if (data == null) {
            hex = null;
        } else {
            StringBuilder builder = new StringBuilder(data.length * 2);

            for (byte value : data) {
                // value >> 4 sign-extends negative bytes and & 15 keeps only the high nibble: byte
                // -85 (0xAB) gives -6 & 15 = 10, so 'a', and -85 & 15 = 11 gives 'b'.
                builder.append("0123456789abcdef".charAt(value >> 4 & 15));
                builder.append("0123456789abcdef".charAt(value & 15));
            }

            hex = builder.toString();
        }

        return hex;
    }

    /**
     * Returns the 16-byte MD5 digest of data, or null when the MD5 algorithm is unavailable.
     */
    public static byte[] md5(byte[] data) {
        MessageDigest digest = null;

        byte[] result;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
        }

        if (digest != null) {
            digest.update(data);
            result = digest.digest();
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Returns the absolute path of the written log, or null when no report content, no crash
     * directory or a failed write leaves nothing saved.
     */
    static String saveCrashLog(Context context, Throwable throwable, String tag) {
        String logPath = null;
        CrashReport report = CrashReport.collect(context, throwable, tag);
        if (report != null && report.content != null) {
            String dir = CrashStorage.getCrashDir(context);
            if (!TextUtils.isEmpty(dir)) {
                // The file name has second resolution, so two logs saved in the same second share
                // one name and the later replaces the earlier; the crash_text_ prefix is the one
                // TextLogFilter matches.
                String time = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss").format(new Date());
                File file = new File(dir + File.separator + "crash_text_" + time + ".log");
                FileWriter writer = null;
                try {
                    writer = new FileWriter(file);
                    writer.write(report.content.toString());
                    writer.flush();
                    // The path is set only after write and flush succeed, so a failed write
                    // returns null even if an empty file was created.
                    logPath = file.getAbsolutePath();
                } catch (Exception e) {
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }

        return logPath;
    }
}
