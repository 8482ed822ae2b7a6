/*
 * Renders each menu label as a row from one layout and uses the label text to decide whether the
 * row gets a toggle switch. Labels in a fixed set get a plain row with a visible divider line. The
 * auto-resize, line-number and status-bar rows show a switch seeded from the current editor or
 * saved preferences. Each switch's listener writes changes back through the controller held in
 * menu.
 */
package com.melsavio.texteditor.activity;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melsavio.texteditor.R;
import com.melsavio.texteditor.util.SharedPrefsUtils;
import com.melsavio.texteditor.widget.MelsaVioEditText;

import java.util.Arrays;
import java.util.List;

final class MenuAdapter extends ArrayAdapter {

	final TextEditorMenuController menu;

	private String[] plainItems;
	private List plainItemList;
	Context context;

	public MenuAdapter(TextEditorMenuController textEditorMenuController, Context context, List list) {
		super(context, R.layout.dialog_list_row, list);

		menu = textEditorMenuController;

		// Rows with these labels are drawn plain with a divider. getLabel reads menu, so that
		// field must be set before this line.
		plainItems = new String[]{getLabel(R.string.redo), getLabel(R.string.paste), getLabel(R.string.replace), getLabel(R.string.print), getLabel(R.string.di_font)};
		plainItemList = Arrays.asList(plainItems);

		this.context = context;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		String item = (String) getItem(position);

		if (plainItemList.contains(item)) {
			// convertView is ignored and every call inflates a new row, so no switch is reused
			// from an earlier row along with its old listener.
			View view = View.inflate(context, R.layout.dialog_list_row, null);
			View lineView = view.findViewById(R.id.menu_lienview);
			TextView textView = (TextView) view.findViewById(R.id.textView1);
			view.findViewById(R.id.switch_btn).setVisibility(View.GONE);
			textView.setText(item);
			lineView.setVisibility(View.VISIBLE);
			return view;
		} else {
			View view = View.inflate(context, R.layout.dialog_list_row, null);
			TextView textView = (TextView) view.findViewById(R.id.textView1);
			SwitchCompat btn = (SwitchCompat) view.findViewById(R.id.switch_btn);
			btn.setTextOff("");
			btn.setTextOn("");
			btn.setTrackResource(R.drawable.switch_track);
			btn.setThumbResource(R.mipmap.thumb_enable);
			textView.setText(item);

			if (item.equals(menu.activity.getResources().getString(R.string.auto_resize))) {
				btn.setVisibility(View.VISIBLE);

				MelsaVioEditText currentEditor = menu.tabHosts.getCurrentEditor();
				// With no editor open the switch shows on for auto-resize, but off for line
				// numbers below.
				btn.setChecked(currentEditor == null ? true : currentEditor.getAutoResize());
				btn.setOnCheckedChangeListener(new AutoResizeCheckListener(this));

			} else if (item.equals(menu.activity.getResources().getString(R.string.line_num))) {
				btn.setVisibility(View.VISIBLE);

				MelsaVioEditText currentEditor = menu.tabHosts.getCurrentEditor();
				btn.setChecked(currentEditor == null ? false : currentEditor.getShownLineNumber());
				btn.setOnCheckedChangeListener(new LineNumberCheckListener(this));

			} else if (item.equals(menu.activity.getResources().getString(R.string.status_bar))) {
				btn.setVisibility(View.VISIBLE);

				// The status-bar state lives in shared preferences rather than the editor, and
				// defaults to true when nothing has been saved.
				btn.setChecked((Boolean) SharedPrefsUtils.get(context, TextEditorMenuController.STATUS_BAR_KEY, true));
				btn.setOnCheckedChangeListener(new StatusBarCheckListener(this));

			} else if (item.equals(menu.activity.getResources().getString(R.string.jump_menu))) {
				// The jump row is made non-focusable and unselected; its switch visibility is not
				// set here and stays as the layout gives it.
				view.setFocusable(false);
				view.setSelected(false);
			} else {
				btn.setVisibility(View.GONE);
			}

			return view;
		}
	}

	private String getLabel(int resId) {
		return menu.activity.getResources().getString(resId);
	}
}
