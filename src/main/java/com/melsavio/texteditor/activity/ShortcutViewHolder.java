package com.melsavio.texteditor.activity;

import android.widget.TextView;

/**
 * Caches the two text views of a shortcut row.
 */
final class ShortcutViewHolder {
	public TextView leftText;
	public TextView rightText;

	final ShortcutAdapter adapter;

	private ShortcutViewHolder(ShortcutAdapter shotcutKeyMappingActivity) {
		adapter = shotcutKeyMappingActivity;
	}

	/**
	 * The byte argument only selects this constructor; its value is unused.
	 */
	ShortcutViewHolder(ShortcutAdapter shotcutKeyMappingActivity, byte byte0) {
		this(shotcutKeyMappingActivity);
	}

}
