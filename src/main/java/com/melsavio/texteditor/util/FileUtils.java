package com.melsavio.texteditor.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public final class FileUtils {
    // Free space below this counts as not enough for saving
    private static final long MIN_FREE_SPACE = 1024L * 1024;

    /**
     * Root paths of the storage volumes the app can see, the primary one first.
     */
    public static ArrayList<String> getVolumePaths(Context context) {
        ArrayList<String> paths = new ArrayList<String>();
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                // The app's own folder lies at <volume>/Android/data/<package>/files
                String path = dir.getPath();
                int end = path.indexOf("/Android/data/");
                if (end > 0) {
                    path = path.substring(0, end);
                }
                if (!paths.contains(path)) {
                    paths.add(path);
                }
            }
        }
        return paths;
    }

    public static boolean hasEnoughSpace() {
        File storage = Environment.getExternalStorageDirectory();
        return storage.getUsableSpace() >= MIN_FREE_SPACE;
    }

    public static boolean delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * Deletes the folder with everything under it.
     */
    public static boolean deleteFolder(String path) {
        File file = new File(path);
        return file.exists() && delete(file);
    }
}
