/*
 * Opens a new tab through the activity when this second new icon is clicked, the same action as
 * the other new-icon listener.
 */
package com.melsavio.texteditor.activity;

import android.view.View;

final class NewIconRightClickListener implements View.OnClickListener {
	final TextEditorMenuController menu;

	NewIconRightClickListener(TextEditorMenuController textEditorMenuController) {
		menu = textEditorMenuController;
	}

	@Override
	public final void onClick(View v) {
		menu.activity.openNewTab();
	}
}
