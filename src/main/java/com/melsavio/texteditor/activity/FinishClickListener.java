/*
 * Closes the shortcut-mapping screen when the bound view is clicked, by finishing the activity it
 * was built with.
 */
package com.melsavio.texteditor.activity;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
	final MyShotcutKeyMappingActivity activity;

	FinishClickListener(MyShotcutKeyMappingActivity shotcutKeyMappingActivity) {
		activity = shotcutKeyMappingActivity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
