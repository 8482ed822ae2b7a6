/*
 * Process-wide handler for uncaught exceptions, created once through getInstance and activated by
 * install. When a thread dies, it writes a crash log through CrashUtils.saveCrashLog, starts
 * CrashDetectedActivity in a new task with the log path and the main-process flag, and then ends
 * the process. install must run before any crash is caught, because it sets that flag and
 * registers the handler.
 */
package com.melsavio.statistics.crashhandler;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance = null;
    private static Object lock = new Object();
    private Context appContext = null;
    private boolean isMainProcess = false;

    private CrashHandler(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking on lock, so concurrent first calls still build only one instance from
     * the first caller's application context.
     */
    public static CrashHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new CrashHandler(context);
                }
            }
        }

        return instance;
    }

    public final void install() {
        String processName = CrashUtils.getProcessName();
        // The process named com.melsavio.crashhandler keeps its own default handler; an empty or
        // unreadable name counts as the main process.
        if (!"com.melsavio.crashhandler".equals(processName)) {
            this.isMainProcess = TextUtils.isEmpty(processName) || processName.equals(this.appContext.getPackageName());
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        String logPath = CrashUtils.saveCrashLog(this.appContext, throwable, "error");
        Intent intent = new Intent(this.appContext, CrashDetectedActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_crash_log_file_path", logPath);
        intent.putExtra("extra_crash_log_is_main_progress", this.isMainProcess);
        this.appContext.startActivity(intent);
        // Exits with status 1 right after starting the activity, so the crashed process does not
        // continue running.
        System.exit(1);
    }

    /**
     * Must be called on a thread with a Looper, since the no-argument Handler binds to the calling
     * thread's queue.
     */
    static void scheduleExitCheck() {
        new Handler().postDelayed(new ExitCheckTask(), 2000L);
    }
}
