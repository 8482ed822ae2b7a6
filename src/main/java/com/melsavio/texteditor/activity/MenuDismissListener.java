/*
 * When the menu popup closes by any route, unhighlights all five title tabs so none stays
 * selected.
 */
package com.melsavio.texteditor.activity;

import android.widget.PopupWindow;

final class MenuDismissListener implements PopupWindow.OnDismissListener {
	final TextEditorMenuController menu;

	MenuDismissListener(TextEditorMenuController textEditorMenuController) {
		menu = textEditorMenuController;
	}

	@Override
	public final void onDismiss() {
		menu.clearTabSelection();
	}
}
