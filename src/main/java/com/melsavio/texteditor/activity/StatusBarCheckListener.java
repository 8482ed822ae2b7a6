/*
 * Shows or hides the bottom status layout as the status-bar switch flips. It stores the new state
 * under STATUS_BAR_KEY, the key MenuAdapter reads to seed the switch, so the choice outlasts the
 * popup.
 */
package com.melsavio.texteditor.activity;

import android.view.View;
import android.widget.CompoundButton;

import com.melsavio.texteditor.util.SharedPrefsUtils;

final class StatusBarCheckListener implements CompoundButton.OnCheckedChangeListener {
	final MenuAdapter adapter;

	StatusBarCheckListener(MenuAdapter menuAdapter) {
		adapter = menuAdapter;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			adapter.menu.bottomLayout.setVisibility(View.VISIBLE);
			SharedPrefsUtils.put(adapter.context, TextEditorMenuController.STATUS_BAR_KEY, isChecked);
		} else {
			adapter.menu.bottomLayout.setVisibility(View.GONE);
			SharedPrefsUtils.put(adapter.context, TextEditorMenuController.STATUS_BAR_KEY, isChecked);
		}
	}
}
