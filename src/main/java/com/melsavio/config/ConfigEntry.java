/*
 * Describes one stored config item and finds its file in the storage directory, where files are
 * named name_#_version.config. find examines the first regular file carrying the name's prefix and
 * reads the version from the text after the last separator. deleteAll removes every file with that
 * prefix, so a new version can be written alone.
 */
package com.melsavio.config;

import android.text.TextUtils;

import java.io.File;

/**
 * 配置文件相关的信息
 */

public final class ConfigEntry {

    /**
     * 配置项的名字
     */
    final String name;

    /**
     * 配置文件的存储路径，不一定有值
     */
    public String path = "";

    /**
     * 配置的版本号
     */
    int version = 0;

    ConfigEntry(String name) {
        this.name = name;
    }

    /**
     * 通过配置名称查询已有的配置信息
     */
    public static ConfigEntry find(final String name) {
        // Stays null unless a regular file matches; it is reset after each non-file match so that
        // a directory is never used.
        File file = null;
        File dir = new File(ConfigManager.storageDir);
        if (dir.exists()) {
            String[] files = dir.list(new PrefixFilter(name));
            if (files != null) {
                for (String fileName : files) {
                    file = new File(dir, fileName);
                    if (file.exists() && file.isFile()) {
                        break;
                    }
                    file = null;
                }
            }
        }

        if (file != null) {
            final String fileName = file.getName();
            // Only the first regular file listed is examined; if it lacks this suffix or a numeric
            // version, null is returned without trying other matches.
            if (fileName.endsWith(".config")) {
                // Drops the 7-character ".config" suffix, e.g. ads_#_3.config gives ads_#_3, which
                // splits into [ads, 3] and yields version 3.
                final String purified = fileName.substring(0, fileName.length() - 7);
                final String[] parts = purified.split("_#_");
                String version = null;
                if (parts != null && parts.length > 0) {
                    version = parts[parts.length - 1];
                }
                if (!TextUtils.isEmpty(version)) {
                    try {
                        // A non-numeric tail throws here and is swallowed, so find returns null.
                        int ret = Integer.valueOf(version);
                        ConfigEntry entry = new ConfigEntry(name);
                        entry.path = file.getAbsolutePath();
                        entry.version = ret;
                        return entry;
                    } catch (Exception e) {

                    }
                }
            }
        }
        return null;
    }

    /**
     * 删除明字下面的所有配置信息
     */
    static void deleteAll(String name) {
        File dir = new File(ConfigManager.storageDir);
        if (dir.exists()) {
            String[] files = dir.list(new PrefixFilter(name));
            if (files != null) {
                for (String fileName : files) {
                    // Delete failures are ignored; File.delete also returns false for a non-empty
                    // directory, so such a match stays.
                    new File(dir, fileName).delete();
                }
            }
        }
    }

    @Override
    public final String toString() {
        return getClass().getSimpleName() + ": " + name + ", " + version + ", " + path;
    }
}
