/*
 * Filename filter that accepts a file only when its name begins with crash_binary_; the directory
 * argument plays no part in the decision.
 */
package com.melsavio.statistics.crashhandler;

import java.io.File;
import java.io.FilenameFilter;

final class BinaryLogFilter implements FilenameFilter {
    final CrashUploadService service;

    BinaryLogFilter(CrashUploadService service) {
        this.service = service;
    }

    @Override
    public final boolean accept(File dir, String name) {
        return name.startsWith("crash_binary_");
    }
}
