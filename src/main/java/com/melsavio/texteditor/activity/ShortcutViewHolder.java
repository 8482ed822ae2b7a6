/*
 * Holds the left and right text views of one shortcut row so ShortcutAdapter can refill a recycled
 * row; the byte argument is ignored.
 */
package com.melsavio.texteditor.activity;

import android.widget.TextView;

final class ShortcutViewHolder {
	public TextView leftText;
	public TextView rightText;

	final ShortcutAdapter adapter;

	private ShortcutViewHolder(ShortcutAdapter shortcutAdapter) {
		adapter = shortcutAdapter;
	}

	ShortcutViewHolder(ShortcutAdapter shortcutAdapter, byte byte0) {
		this(shortcutAdapter);
	}

}
