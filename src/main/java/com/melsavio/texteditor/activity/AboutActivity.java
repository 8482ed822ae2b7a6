/*
 * Shows an about screen that fills a version line from the app's own package info and routes every
 * button through one click handler. The two back controls close the activity, and the two link
 * buttons open a web page through a view intent. The link buttons are hidden unless the device
 * language starts with "zh".
 */
package com.melsavio.texteditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsavio.texteditor.R;

public class AboutActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_main);

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.back_right).setOnClickListener(this);

		Button btnLeft = (Button) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		Button btnRight = (Button) findViewById(R.id.btn_right);
		btnRight.setOnClickListener(this);
		TextView textVersion = (TextView) findViewById(R.id.text_version);
		// If the lookup fails this is an empty string, so the formatted version text still shows,
		// just without a number.
		String versionName = getVersionName();
		textVersion.setText(getResources().getString(R.string.about_version,
				versionName));
		
		// The website links are only shown for Chinese locales
		String language = getResources().getConfiguration().locale.getLanguage();
		if (!language.startsWith("zh") && !language.startsWith("ZH")) {
			// INVISIBLE rather than GONE keeps the buttons' space in the layout, so the other
			// views do not move.
			btnLeft.setVisibility(View.INVISIBLE);
			btnRight.setVisibility(View.INVISIBLE);
		}		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both back controls fall through to the same finish call.
		case R.id.back:
		case R.id.back_right:
			finish();
			break;
		case R.id.btn_left: {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri = Uri.parse("http://www.vendor.example/editor/");
			intent.setData(uri);
			startActivity(intent);
			break;
		}
		case R.id.btn_right: {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri = Uri.parse("http://bbs.vendor.example/");
			intent.setData(uri);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	private String getVersionName() {
		try {
			// Flags of 0 ask only for the basic package data, which is enough to read versionName.
			PackageInfo packInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			return packInfo.versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
