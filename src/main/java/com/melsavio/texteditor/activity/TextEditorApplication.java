package com.melsavio.texteditor.activity;

import android.app.Application;
import android.content.Context;

import com.melsavio.statistics.crashhandler.CrashHandler;

public class TextEditorApplication extends Application{

	private static TextEditorApplication instance;

	public static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		// Both static handles stay null until onCreate runs, and are set before the crash handler
		// is installed.
		instance = this;
		appContext = this;
		CrashHandler.getInstance(this).install();
	}

	public static Application getInstance() {
		return instance;
	}


}
