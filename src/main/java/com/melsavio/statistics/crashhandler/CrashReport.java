/*
 * Builds the text of one crash log in a single static call. collect writes a header with one line
 * each for the tag, local time, package, process, version name, device, Android release and
 * serial. A blank line and the full stack trace follow.
 */
package com.melsavio.statistics.crashhandler;

import android.content.Context;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The text of one crash log: when and where the app stopped, and the stack trace.
 */
final class CrashReport {
    StringBuilder content;

    static CrashReport collect(Context context, Throwable throwable, String tag) {
        // A null throwable yields no report at all, so callers must handle a null result.
        if (throwable == null) {
            return null;
        }

        StringWriter trace = new StringWriter();
        // printStackTrace also writes the chain of causes, so wrapped exceptions appear in full.
        throwable.printStackTrace(new PrintWriter(trace));
        CrashReport report = new CrashReport();
        report.content = new StringBuilder();
        report.content.append("tag: ").append(tag).append('\n')
                .append("time: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append('\n')
                .append("package: ").append(context.getPackageName()).append('\n')
                .append("process: ").append(CrashUtils.getProcessName()).append('\n')
                .append("version: ").append(CrashUtils.getVersionName(context)).append('\n')
                .append("device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n')
                .append("android: ").append(Build.VERSION.RELEASE).append(" (sdk ").append(Build.VERSION.SDK_INT).append(")\n")
                .append("serial: ").append(CrashUtils.getSerialNumber()).append('\n')
                .append('\n').append(trace.toString());
        return report;
    }
}
