package com.melsavio.texteditor.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melsavio.texteditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyShotcutKeyMappingActivityTest {

	@Test
	public void listsEveryShortcutWithCommandAndKey() {
		MyShotcutKeyMappingActivity activity = Robolectric.setupActivity(MyShotcutKeyMappingActivity.class);
		String[] rows = activity.getResources().getStringArray(R.array.shotcut_full_list);
		ListView list = activity.findViewById(R.id.list_left);

		assertEquals(rows.length, list.getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.list_right).getVisibility());
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			String[] parts = rows[i].split("##");
			assertEquals(parts[0], ((TextView) row.findViewById(R.id.left)).getText().toString());
			assertEquals(parts[1], ((TextView) row.findViewById(R.id.right)).getText().toString());
		}
	}
}
