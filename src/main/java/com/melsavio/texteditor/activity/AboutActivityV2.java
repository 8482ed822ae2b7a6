/*
 * Subclasses the shared about-page activity, adding only a console log line each time the
 * configuration changes before delegating to the parent.
 */
package com.melsavio.texteditor.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import com.melsavio.aboutpage.activity.AboutActivity;

public class AboutActivityV2 extends AboutActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		System.out.println("AboutActivity.onConfigurationChanged" );
		super.onConfigurationChanged(newConfig);


	}
}
