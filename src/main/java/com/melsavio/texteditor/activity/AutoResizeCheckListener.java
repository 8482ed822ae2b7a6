/*
 * Forwards the menu's auto-resize switch to whichever editor tab is current at the moment it
 * flips; with no open editor the change is dropped.
 */
package com.melsavio.texteditor.activity;

import android.widget.CompoundButton;

import com.melsavio.texteditor.widget.MelsaVioEditText;

final class AutoResizeCheckListener implements CompoundButton.OnCheckedChangeListener {
	final MenuAdapter adapter;

	AutoResizeCheckListener(MenuAdapter menuAdapter) {
		adapter = menuAdapter;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		MelsaVioEditText currentEditor = adapter.menu.tabHosts.getCurrentEditor();
		if (currentEditor != null) {
			currentEditor.setAutoResize(isChecked);
		}
	}
}
