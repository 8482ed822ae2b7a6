/*
 * Lists shortcut items as rows with each item's command on the left and its key on the right.
 * Recycled rows are reused through a ShortcutViewHolder stored in each row's tag.
 */
package com.melsavio.texteditor.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melsavio.texteditor.R;

import java.util.List;

final class ShortcutAdapter extends ArrayAdapter {
	final MyShotcutKeyMappingActivity activity;
	private Context context;

	public ShortcutAdapter(MyShotcutKeyMappingActivity shotcutKeyMappingActivity, Context context, List list) {
		// Resource 0 is passed because getView inflates its own row layout.
		super(context, 0, list);

		activity = shotcutKeyMappingActivity;
		this.context = context;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ShortcutItem shotcutItem = (ShortcutItem) getItem(position);

		ShortcutViewHolder holder;
		// A recycled row without a tag is inflated afresh instead of being cast, so only rows
		// built here are reused.
		if (convertView == null || convertView.getTag() == null) {
			convertView = View.inflate(context, R.layout.shotcutkey_map_list_item, null);
			holder = new ShortcutViewHolder(this, (byte) 0);

			holder.leftText = (TextView) convertView.findViewById(R.id.left);
			holder.rightText = (TextView) convertView.findViewById(R.id.right);

			convertView.setTag(holder);
		} else {
			holder = (ShortcutViewHolder) convertView.getTag();
		}

		holder.leftText.setText(shotcutItem.command);
		holder.rightText.setText(shotcutItem.key);

		return convertView;
	}
}
