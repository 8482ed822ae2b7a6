package com.melsavio.appupdate;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;

import com.melsavio.statistics.crashhandler.CrashUtils;
import com.melsavio.utils.file.FileUtils;

/**
 * Utility for helping with app update
 */


public final class UpdateUtils {

    /**
     * Get source install path of installed app package
     *
     * @param ctx     Context
     * @param pkgName package name
     * @return source install path  or null if not found
     */
    public static String getSourceDir(Context ctx, String pkgName) {
        // A null or empty package name returns null without asking the package manager. A package
        // that is not installed also returns null.
        if (!TextUtils.isEmpty(pkgName)) {
            try {
                ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(pkgName, 0);
                return ai.sourceDir;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * If the specified File's checksum matches the given checksum
     *
     * @param file             The File to compare
     * @param expectedChecksum Given expected checksum, can be null or empty
     * @return true if given checksum is not empty and matches calculated checksum of the File, or false
     */
    public static boolean isChecksumMatch(File file, String expectedChecksum) {
        // With no expected checksum the file is never read and the result is false, so a missing
        // checksum never counts as a match.
        if (!TextUtils.isEmpty(expectedChecksum)) {
            byte[] data = FileUtils.readBytes(file);
            String checksum = data == null ? null : CrashUtils.toHex(CrashUtils.md5(data));
            // The comparison ignores case, so upper and lower case digests both match.
            return expectedChecksum.equalsIgnoreCase(checksum);
        }
        return false;
    }

}
