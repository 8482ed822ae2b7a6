/*
 * Applies the line-number switch to the current editor, then has the menu controller re-sync the
 * jump item, which is listed only while line numbers show.
 */
package com.melsavio.texteditor.activity;

import android.widget.CompoundButton;

import com.melsavio.texteditor.widget.MelsaVioEditText;

final class LineNumberCheckListener implements CompoundButton.OnCheckedChangeListener {
	final MenuAdapter adapter;

	LineNumberCheckListener(MenuAdapter menuAdapter) {
		adapter = menuAdapter;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		MelsaVioEditText currentEditor = adapter.menu.tabHosts.getCurrentEditor();
		if (currentEditor != null) {
			currentEditor.setShownLineNumber(isChecked);
			adapter.menu.updateJumpMenuItem();
		}
	}
}
