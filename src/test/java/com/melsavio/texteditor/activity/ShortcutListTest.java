/*
 * Opens the shortcut list activity through the help intent EditorUser builds for R.string.shotcut
 * and checks its lists against string arrays. In the default configuration a single list shows
 * every row of shotcut_full_list, each row split at ## into a left and a right column, and a key
 * press finishes the activity. In landscape the rows are spread over two lists, and the i_know
 * button finishes it.
 */
package com.melsavio.texteditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melsavio.texteditor.R;
import com.melsavio.update.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ShortcutListTest {
    @Rule
    public final ServerRule rule = new ServerRule();

    /**
     * setup drives the activity through create, start and resume before it is returned.
     */
    private MyShotcutKeyMappingActivity open() {
        return Robolectric.buildActivity(MyShotcutKeyMappingActivity.class, EditorUser.help(R.string.shotcut))
                .setup().get();
    }

    @Test
    public void listsEveryShortcutWithCommandAndKeyAndAnyKeyCloses() {
        MyShotcutKeyMappingActivity a = open();
        String[] rows = a.getResources().getStringArray(R.array.shotcut_full_list);
        ListView list = a.findViewById(R.id.list_left);
        assertEquals(rows.length, list.getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.list_right).getVisibility());
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // parts[0] fills the left text and parts[1] the right, so a row "X##Y" shows X and Y.
            String[] parts = rows[i].split("##");
            assertEquals(parts[0], ((TextView) row.findViewById(R.id.left)).getText().toString());
            assertEquals(parts[1], ((TextView) row.findViewById(R.id.right)).getText().toString());
        }
        // Both the down and the up event of A are sent, as a real key press would send them.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        assertTrue(a.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsTwoListsAndIKnowCloses() {
        MyShotcutKeyMappingActivity a = open();
        ListView left = a.findViewById(R.id.list_left);
        ListView right = a.findViewById(R.id.list_right);
        assertEquals(View.VISIBLE, right.getVisibility());
        // Each landscape list's count matches its own array: shotcut_l_list on the left,
        // shotcut_r_list on the right.
        assertEquals(a.getResources().getStringArray(R.array.shotcut_l_list).length, left.getAdapter().getCount());
        assertEquals(a.getResources().getStringArray(R.array.shotcut_r_list).length, right.getAdapter().getCount());
        a.findViewById(R.id.i_know).performClick();
        assertTrue(a.isFinishing());
    }
}
