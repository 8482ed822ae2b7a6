/*
 * Lazily creates one shared background-priority HandlerThread and a Handler bound to its looper.
 * Both accessors hold the class lock around ensureStarted, so the first caller starts the thread
 * and every caller gets the same pair.
 */
package com.melsavio.update;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public final class BackgroundThread extends HandlerThread {
	private static BackgroundThread instance;
	private static Handler handler;

	private BackgroundThread() {
		super("android.bg", Process.THREAD_PRIORITY_BACKGROUND);
	}

	private static void ensureStarted() {
		if (instance == null) {
			instance = new BackgroundThread();
			instance.start();
			// getLooper waits until the started thread has prepared its looper, so start must come
			// first.
			handler = new Handler(instance.getLooper());
		}
	}

	public static BackgroundThread getInstance() {
		synchronized (BackgroundThread.class) {
			ensureStarted();
			return instance;
		}
	}

	public static Handler getHandler() {
		synchronized (BackgroundThread.class) {
			ensureStarted();
			return handler;
		}
	}
}
