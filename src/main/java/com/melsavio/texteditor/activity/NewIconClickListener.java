package com.melsavio.texteditor.activity;

import android.view.View;

/**
 * The new icon opens a new tab through the activity.
 */
final class NewIconClickListener implements View.OnClickListener {
	final TextEditorMenuController menu;

	NewIconClickListener(TextEditorMenuController textEditorMenuController) {
		menu = textEditorMenuController;
	}

	@Override
	public final void onClick(View v) {
		menu.activity.openNewTab();
	}
}
