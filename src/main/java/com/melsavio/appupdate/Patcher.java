/*
 * Rebuilds a new APK from the installed one plus a downloaded patch, using a native routine from
 * the appupdate library loaded when the class initializes. applyPatch returns the merged file only
 * after both checksums match and the native call returns 0, and null after any failed step.
 */
package com.melsavio.appupdate;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class Patcher {

    public static native int patch(String oldApk, String newApk, String patch);

    static {
        System.loadLibrary("appupdate");
    }

    /**
     * 合并差分文件为新的apk。
     *
     * @param context   上下文。
     * @param meta      差分包元数据。
     * @param patchFile 差分文件。
     * @return 合并后的文件。
     */
    public static File applyPatch(Context context, PatchInfo meta, File patchFile) {
        // 1 check md5 of deltaFile
        if (!UpdateUtils.isChecksumMatch(patchFile, meta.patchMd5)) {
            Log.d(AppUpdater.TAG, "MD5 mismatch for patch file!!");
            return null;
        }
        // 2 check if base.apk not changed
        String oldApkPath = UpdateUtils.getSourceDir(context, context.getPackageName());
        if (TextUtils.isEmpty(oldApkPath)) {
            return null;
        }
        Log.d(AppUpdater.TAG, "Old Apk File Path: " + oldApkPath);
        if (!UpdateUtils.isChecksumMatch(new File(oldApkPath), meta.baseMd5)) {
            Log.d(AppUpdater.TAG, "MD5 mismatch for base apk file!!");
            return null;
        }
        // 3 jni
        String deltaFile = patchFile.getAbsolutePath();
        // The output sits beside the patch with every .patch in the path replaced, e.g.
        // /cache/v2.patch becomes /cache/v2.apk; an older file at that path is deleted first.
        String newApk = deltaFile.replace(".patch", ".apk");
        File newApkFile = new File(newApk);
        if (newApkFile.exists()) {
            // 删除已存在的合并结果
            newApkFile.delete();
        }
        int ret = patch(oldApkPath, newApk, deltaFile);
        Log.d(AppUpdater.TAG, "Patching ret: " + ret);
        if (ret == 0) {
            return newApkFile;
        }
        return null;
    }

}
