/*
 * Shows the keyboard shortcut list, read from string-array resources in "command##key" form and
 * parsed into ShortcutItem rows. In portrait, only the left list is used, holding the full array.
 * In landscape, the left and right arrays fill two lists separated by a line. Tapping the exit
 * view or releasing any key closes the screen.
 */
package com.melsavio.texteditor.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.melsavio.texteditor.R;

import java.util.ArrayList;
import java.util.List;

public class MyShotcutKeyMappingActivity extends Activity{

	private View baseLine;

	private ListView leftList = null;

	private ListView rightList = null;

	private ShortcutAdapter leftAdapter;

	private ShortcutAdapter rightAdapter;

	// 0 - 竖屏, 1 - 横屏
	private int orientationMode = 0;

	private List leftItems = new ArrayList();

	private List rightItems = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shotcutkey_mapping_view);

		View btnExit = findViewById(R.id.i_know);
		leftList = (ListView)findViewById(R.id.list_left);
		rightList = (ListView)findViewById(R.id.list_right);
		baseLine = findViewById(R.id.base_line3);

		// Focus and a click listener are attached only if the layout contains the exit view.
		if(btnExit != null) {
			btnExit.setFocusable(true);
			btnExit.requestFocus();
			btnExit.setOnClickListener(new FinishClickListener(this));
		}

		// 只根据系统屏幕方向判断，不根据视图尺寸
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientationMode = 1;
		} else {
			orientationMode = 0;
		}

		String[] fullList = getResources().getStringArray(R.array.shotcut_full_list);

		String[] leftArr = getResources().getStringArray(R.array.shotcut_l_list);

		String[] rightArr = getResources().getStringArray(R.array.shotcut_r_list);

		if(orientationMode == 0) {

			rightList.setVisibility(View.GONE);
			baseLine.setVisibility(View.GONE);

			leftItems = parseShortcuts(fullList);
			leftAdapter = new ShortcutAdapter(this, this, leftItems);
			leftList.setAdapter(leftAdapter);

		} else {

			rightList.setVisibility(View.VISIBLE);
			baseLine.setVisibility(View.VISIBLE);

			leftItems = parseShortcuts(leftArr);
			leftAdapter = new ShortcutAdapter(this, this, leftItems);
			leftList.setAdapter(leftAdapter);

			rightItems = parseShortcuts(rightArr);
			rightAdapter = new ShortcutAdapter(this, this, rightItems);
			rightList.setAdapter(rightAdapter);
		}

		leftList.setOnItemClickListener(new ShortcutItemClickListener(this));
		// The right list gets its own listener even in portrait, where it is hidden.
		rightList.setOnItemClickListener(new ShortcutItemNoopClickListener(this));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing any key closes the screen, and returning true consumes the event.
		finish();
		return true;
	}

	private List parseShortcuts(String[] source) {
		List list = new ArrayList();
		if(source != null && source.length > 0) {
			for(String item : source) {
				// An entry is kept only if it splits into exactly two non-empty parts.
				// "Save##Ctrl+S" gives command "Save" and key "Ctrl+S". "a##b##c" has three parts
				// and is dropped. "Save##" loses its trailing empty part in split, leaves one
				// part, and is also dropped.
				if(item.contains("##")) {
					String[] arr = item.split("##");
					if(arr.length == 2) {
						String name = arr[0];
						String key = arr[1];
						if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(key)) {
							ShortcutItem shortcut = new ShortcutItem();
							shortcut.command = name;
							shortcut.key = key;
							list.add(shortcut);
						}
					}
				}
			}
		}
		return list;
	}


}
