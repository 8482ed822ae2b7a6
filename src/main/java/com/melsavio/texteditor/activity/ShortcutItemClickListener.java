/*
 * Item-click listener for the shortcut list that keeps a reference to the activity but takes no
 * action when a row is tapped.
 */
package com.melsavio.texteditor.activity;

import android.view.View;
import android.widget.AdapterView;

final class ShortcutItemClickListener implements AdapterView.OnItemClickListener {
	final MyShotcutKeyMappingActivity activity;

	ShortcutItemClickListener(MyShotcutKeyMappingActivity shotcutKeyMappingActivity) {
		activity = shotcutKeyMappingActivity;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
	}
}
