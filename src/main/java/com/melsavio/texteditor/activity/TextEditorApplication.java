/*
 * On process start, the application records itself in static fields, installs the crash handler
 * and configures the update SDK with a base URL and keys from string resources; both static fields
 * stay null until onCreate runs.
 */
package com.melsavio.texteditor.activity;

import android.app.Application;
import android.content.Context;

import com.melsavio.statistics.crashhandler.CrashHandler;
import com.melsavio.texteditor.R;
import com.melsavio.update.SdkConfig;
import com.melsavio.update.SdkConfigBuilder;

public class TextEditorApplication extends Application{

	private static TextEditorApplication instance;

	public static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = this;
		// Installed before the SDK setup, so a failure during that setup is already covered by the
		// crash handler.
		CrashHandler.getInstance(this).install();
		// The server settings every online part (config, statistics, update, crash upload) uses.
		SdkConfigBuilder config = SdkConfig.builder(this);
		config.baseUrl = getString(R.string.api_base_url);
		config.apiKey = getString(R.string.api_key);
		config.aesKey = getString(R.string.api_aes_key);
		config.build();
	}

	public static Application getInstance() {
		return instance;
	}


}
