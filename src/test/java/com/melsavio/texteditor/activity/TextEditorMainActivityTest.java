/*
 * Drives the main activity the way a user would, through EditorUser's start, type, menu and settle
 * helpers, and checks the screen afterwards. The private helpers read the screen back: a
 * TextView's text, the status-bar counts, which tab is drawn as selected, and the rows of the open
 * popup menu. Tests check the first tab and focus, the status-bar counts (also for a multi-block
 * file), new tabs, each title menu's rows, opening a file, and refusing the storage permission.
 * Every test builds its own activity, and files go in the TemporaryFolder rule's directory.
 */
package com.melsavio.texteditor.activity;

import static com.melsavio.texteditor.activity.EditorUser.editor;
import static com.melsavio.texteditor.activity.EditorUser.menu;
import static com.melsavio.texteditor.activity.EditorUser.settle;
import static com.melsavio.texteditor.activity.EditorUser.start;
import static com.melsavio.texteditor.activity.EditorUser.tabTitles;
import static com.melsavio.texteditor.activity.EditorUser.type;
import static com.melsavio.texteditor.activity.EditorUser.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melsavio.texteditor.R;
import com.melsavio.texteditor.widget.MelsaVioEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The editor's jobs, each started from the main activity as the user would. */
@RunWith(RobolectricTestRunner.class)
public class TextEditorMainActivityTest {

    /**
     * Gives each test a new directory for the files it writes, such as notes.txt or the big
     * multi-block file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Casts without a check, so the id must belong to a TextView in the activity's layout.
     */
    private static String text(TextEditorMainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Joins the size and line-count texts with one space, so a test can compare both against a
     * single string such as "52893 chars 6001 lines".
     */
    private static String counts(TextEditorMainActivity a) {
        return text(a, R.id.bottom_size_text) + " " + text(a, R.id.bottom_all_line_text);
    }

    /** Title of the tab the screen draws as selected. */
    private static String selectedTab(TextEditorMainActivity a) {
        // Tab views' selected flags are read only after a draw pass, so the strip is first drawn
        // onto an 800×100 offscreen bitmap; a null return means no tab was selected.
        ViewGroup tabs = (ViewGroup) a.findViewById(R.id.tabWidgets);
        tabs.draw(new Canvas(Bitmap.createBitmap(800, 100, Bitmap.Config.ARGB_8888)));
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (tabs.getChildAt(i).isSelected()) {
                // Child index i is matched to the i-th entry of tabTitles, so both must list the
                // tabs in the same order.
                return tabTitles(a).get(i);
            }
        }
        return null;
    }

    /**
     * Reads every adapter item of the popup list in order; the popup must already be open.
     */
    private static List<Object> popupRows(TextEditorMainActivity a) {
        ListView list = EditorUser.menuList(a);
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i));
        }
        return rows;
    }

    /**
     * Returns the strings as List<Object> so that assertEquals can compare the result directly
     * with popupRows.
     */
    private static List<Object> labels(TextEditorMainActivity a, int... ids) {
        List<Object> rows = new ArrayList<>();
        for (int id : ids) {
            rows.add(a.getString(id));
        }
        return rows;
    }

    @Test
    public void startOpensOneUntitledTabWithFocus() {
        TextEditorMainActivity a = start();
        assertEquals(Arrays.asList("New 1"), tabTitles(a));
        assertEquals("New 1", selectedTab(a));
        MelsaVioEditText editor = editor();
        assertTrue(editor.isShown());
        assertSame(editor, a.getWindow().getDecorView().findFocus());
        assertEquals(Arrays.asList("File", "Edit", "View", "More", "Help"), Arrays.asList(
                text(a, R.id.files), text(a, R.id.edit), text(a, R.id.views), text(a, R.id.more), text(a, R.id.help)));
    }

    @Test
    public void typingShowsCountsInStatusBar() {
        TextEditorMainActivity a = start();
        type("hello\nworld\nabc");
        assertEquals(a.getString(R.string.size_format, 13), text(a, R.id.bottom_size_text));
        assertEquals(a.getString(R.string.all_line_format, 3), text(a, R.id.bottom_all_line_text));
        assertEquals(a.getString(R.string.now_line_format, 3), text(a, R.id.bottom_now_line_text));
    }

    @Test
    public void countsInStatusBarAreTheWholeFilesWhicheverBlocksAreShown() throws Exception {
        TextEditorMainActivity a = start(EditorUser.big(folder.getRoot()));
        // "line 1".."line 6000" without the breaks, and the empty line after the last break
        String counts = "52893 chars 6001 lines";
        assertEquals(counts, counts(a));
        EditorUser.ctrl(a, KeyEvent.KEYCODE_MOVE_END);
        assertEquals(counts, counts(a));
        EditorUser.ctrl(a, KeyEvent.KEYCODE_MOVE_HOME);
        // Presses Page Down, at most 300 times, until a second block is shown, so the last check
        // runs with more than one block loaded.
        for (int i = 0; i < 300 && editor().getShownList().size() == 1; i++) {
            EditorUser.key(a, KeyEvent.KEYCODE_PAGE_DOWN, 0);
        }
        assertEquals(counts, counts(a));
    }

    @Test
    public void newFromFilesMenuAndNewIconAddSelectedTabs() {
        TextEditorMainActivity a = start();
        MelsaVioEditText first = editor();
        menu(a, R.id.files, R.string.new_tab);
        // New tabs are added at the front of the title list, and the new editor replaces the first
        // one.
        assertEquals(Arrays.asList("New 2", "New 1"), tabTitles(a));
        assertEquals("New 2", selectedTab(a));
        assertNotSame(first, editor());

        a.findViewById(R.id.new_icon).performClick();
        settle();
        assertEquals(Arrays.asList("New 3", "New 2", "New 1"), tabTitles(a));
        assertEquals("New 3", selectedTab(a));
    }

    @Test
    public void eachTitleMenuOpensItsRows() {
        TextEditorMainActivity a = start();
        int[] titles = {R.id.files, R.id.edit, R.id.views, R.id.more, R.id.help};
        List<List<Object>> expected = Arrays.asList(
                labels(a, R.string.new_tab, R.string.open, R.string.save, R.string.save_as, R.string.print, R.string.quit),
                labels(a, R.string.undo, R.string.redo, R.string.cut, R.string.copy, R.string.paste, R.string.search,
                        R.string.replace, R.string.select_all),
                labels(a, R.string.auto_resize, R.string.line_num, R.string.inc_font, R.string.di_font, R.string.status_bar),
                labels(a, R.string.change_linebreak, R.string.change_IME),
                labels(a, R.string.about, R.string.response, R.string.update, R.string.shotcut));
        // Each popup is dismissed before the next title is clicked, so each row check reads only
        // the popup that title opened.
        for (int i = 0; i < titles.length; i++) {
            a.findViewById(titles[i]).performClick();
            assertTrue(a.menuController.popupWindow.isShowing());
            assertEquals(expected.get(i), popupRows(a));
            a.menuController.popupWindow.dismiss();
        }
    }

    @Test
    public void startWithFileOpensItInNamedTab() throws Exception {
        TextEditorMainActivity a = start(write(new File(folder.getRoot(), "notes.txt"), "first line\nsecond line\n"));
        assertEquals(Arrays.asList("notes.txt"), tabTitles(a));
        assertEquals("notes.txt", selectedTab(a));
        assertEquals("first line\nsecond line\n", editor().getText().toString());
    }

    @Test
    public void deniedStorageOffersSettingsAndCloses() {
        TextEditorMainActivity a = start();
        // Calls the activity's own permission callback with a denied result instead of going
        // through a system prompt.
        a.onRequestPermissionsResult(10001, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        // The dialog's right-hand button opens the app's system details settings, and the activity
        // then finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertTrue(a.isFinishing());
    }
}
