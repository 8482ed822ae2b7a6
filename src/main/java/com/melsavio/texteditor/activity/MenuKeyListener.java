/*
 * Closes the menu popup when the hardware menu key goes down in its list. The event is never
 * consumed, because false is returned either way.
 */
package com.melsavio.texteditor.activity;

import android.view.KeyEvent;
import android.view.View;

final class MenuKeyListener implements View.OnKeyListener {
	final TextEditorMenuController menu;

	MenuKeyListener(TextEditorMenuController textEditorMenuController) {
		menu = textEditorMenuController;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU && event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (menu.popupWindow != null && menu.popupWindow.isShowing()) {
				menu.popupWindow.dismiss();
				return false;
			}
		}
		return false;
	}
}
