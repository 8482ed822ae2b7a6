/*
 * Checks the View menu switches (word wrap, line numbers, font size, status bar), the More menu's
 * input-method entry, and the keyboard shortcuts. PickerShadow stands in for InputMethodManager
 * and only counts calls to showInputMethodPicker. The key tests use EditorUser's key, ctrl and
 * press helpers and check text, caret, selection, tabs, bars, started activities, toasts and
 * dialogs. The page and Home/End tests open the big file from the TemporaryFolder so that blocks
 * load one after another.
 */
package com.melsavio.texteditor.activity;

import static com.melsavio.texteditor.activity.EditorUser.ctrl;
import static com.melsavio.texteditor.activity.EditorUser.editor;
import static com.melsavio.texteditor.activity.EditorUser.key;
import static com.melsavio.texteditor.activity.EditorUser.menu;
import static com.melsavio.texteditor.activity.EditorUser.settle;
import static com.melsavio.texteditor.activity.EditorUser.start;
import static com.melsavio.texteditor.activity.EditorUser.text;
import static com.melsavio.texteditor.activity.EditorUser.toggle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.melsavio.texteditor.R;
import com.melsavio.texteditor.widget.MelsaVioEditText;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

/** View menu, More → Input method, and the key shortcuts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ViewAndKeysTest.PickerShadow.class)
public class ViewAndKeysTest {
    /**
     * Holds the files the save and paging tests open.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Counts the calls for the system input method picker. */
    @Implements(InputMethodManager.class)
    public static class PickerShadow extends ShadowInputMethodManager {
        /**
         * The count is static, so it lasts across tests in the same run; a test that reads it must
         * set it to 0 first.
         */
        static int shown;

        @Implementation
        protected void showInputMethodPicker() {
            shown++;
        }
    }

    /**
     * Counts the children of the tab strip, one per open tab.
     */
    private static int tabs(TextEditorMainActivity a) {
        return ((ViewGroup) a.findViewById(R.id.tabWidgets)).getChildCount();
    }

    @Test
    public void wordWrapAndLineNumbersSwitch() {
        TextEditorMainActivity a = start();
        MelsaVioEditText editor = editor();
        // wrapped, lines are laid out as wide as the view; unwrapped, as wide as they are
        assertTrue(editor.getLayout().getWidth() <= editor.getWidth());
        toggle(a, R.id.views, R.string.auto_resize);
        assertTrue(editor.getLayout().getWidth() > editor.getWidth());

        // With line numbers on, the left padding grows to make room for them, and turning them off
        // must bring back exactly the width saved here.
        int padding = editor.getPaddingLeft();
        toggle(a, R.id.views, R.string.line_num);
        assertTrue(editor.getPaddingLeft() > padding);
        a.findViewById(R.id.views).performClick();
        // While line numbers are on, the View menu has an extra jump entry, which EditorUser.row
        // must find at row 2.
        assertEquals(2, EditorUser.row(a, R.string.jump_menu));
        a.menuController.popupWindow.dismiss();
        toggle(a, R.id.views, R.string.line_num);
        assertEquals(padding, editor.getPaddingLeft());
    }

    @Test
    public void fontGrowsAndShrinksUpToItsLimits() {
        TextEditorMainActivity a = start();
        float size = editor().getTextSize();
        menu(a, R.id.views, R.string.inc_font);
        // One step makes the font 4 larger.
        assertEquals(size + 4, editor().getTextSize(), 0.01);
        // Toasts are null until one is shown, so the loop keeps growing the font until the first
        // toast, at most 60 steps, and that toast must be the largest-font message.
        for (int i = 0; i < 60 && ShadowToast.getTextOfLatestToast() == null; i++) {
            menu(a, R.id.views, R.string.inc_font);
        }
        assertEquals(a.getString(R.string.toust_largest_font), ShadowToast.getTextOfLatestToast());
        assertTrue(editor().getTextSize() >= 150);
        // Shrinks the font until the smallest-font toast appears, so the lower limit is checked
        // after the same loop guard.
        for (int i = 0; i < 60 && !a.getString(R.string.toust_smallest_font).equals(ShadowToast.getTextOfLatestToast()); i++) {
            menu(a, R.id.views, R.string.di_font);
        }
        assertTrue(editor().getTextSize() <= 14);
    }

    @Test
    public void statusBarChoiceIsRememberedAcrossARestart() {
        TextEditorMainActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_layout).getVisibility());
        toggle(a, R.id.views, R.string.status_bar);
        assertEquals(View.GONE, a.findViewById(R.id.bottom_layout).getVisibility());
        // Finishing the first activity and starting a new one shows that the hidden status bar
        // outlives the instance that hid it.
        a.finish();
        TextEditorMainActivity again = start();
        assertEquals(View.GONE, again.findViewById(R.id.bottom_layout).getVisibility());
        toggle(again, R.id.views, R.string.status_bar);
        assertEquals(View.VISIBLE, again.findViewById(R.id.bottom_layout).getVisibility());
    }

    @Test
    public void changeImeOpensTheSystemPicker() {
        TextEditorMainActivity a = start();
        // Resets the static counter that earlier tests in the run may have raised.
        PickerShadow.shown = 0;
        menu(a, R.id.more, R.string.change_IME);
        assertEquals(1, PickerShadow.shown);
    }

    @Test
    public void ctrlShortcutsDoTheMenuCommandsOncePerPress() throws Exception {
        // Starts from an empty file, so after the save the file holds exactly what was typed.
        File file = EditorUser.write(new File(folder.getRoot(), "k.txt"), "");
        TextEditorMainActivity a = start(file);
        key(a, KeyEvent.KEYCODE_A, 0);
        key(a, KeyEvent.KEYCODE_B, 0);
        // Ctrl+Z undoes only the last typed character, "b", and Ctrl+Y brings it back.
        ctrl(a, KeyEvent.KEYCODE_Z);
        assertEquals("a", text());
        ctrl(a, KeyEvent.KEYCODE_Y);
        assertEquals("ab", text());
        ctrl(a, KeyEvent.KEYCODE_S);
        assertEquals(a.getString(R.string.save_toast_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("ab", EditorUser.read(file));

        ctrl(a, KeyEvent.KEYCODE_F);
        assertEquals(View.VISIBLE, a.titleSearchBar.searchModeView.getVisibility());
        assertTrue(a.titleSearchBar.isSearchVisible());
        // the bar took the focus: back to the editor, as a tap on it would
        editor().requestFocus();
        ctrl(a, KeyEvent.KEYCODE_H);
        assertEquals(View.VISIBLE, a.titleSearchBar.replaceModeView.getVisibility());
        editor().requestFocus();
        ctrl(a, KeyEvent.KEYCODE_G);
        assertEquals(View.VISIBLE, a.titleJumpBar.jumpView.getVisibility());
        editor().requestFocus();
        ctrl(a, KeyEvent.KEYCODE_O);
        // Ctrl+O opens the FileBrowser activity.
        assertEquals(FileBrowser.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        MelsaVioEditText first = editor();
        ctrl(a, KeyEvent.KEYCODE_N);
        assertEquals(2, tabs(a));
        assertNotSame(first, editor());
        // Ctrl+W closes the new tab, and the editor of the first tab comes back as the same
        // instance.
        ctrl(a, KeyEvent.KEYCODE_W);
        assertEquals(1, tabs(a));
        assertSame(first, editor());
        // a second press within 300 ms does nothing
        EditorUser.press(a, KeyEvent.KEYCODE_N, KeyEvent.META_CTRL_ON);
        EditorUser.press(a, KeyEvent.KEYCODE_N, KeyEvent.META_CTRL_ON);
        settle();
        assertEquals(2, tabs(a));
    }

    @Test
    public void pageAndDocumentKeysMoveThroughTheBlocks() throws Exception {
        TextEditorMainActivity a = start(EditorUser.big(folder.getRoot()));
        MelsaVioEditText editor = editor();
        // Ctrl+End jumps to the file's last block, with the caret at the end of the text shown;
        // Ctrl+Home goes back to the first block at offset 0.
        ctrl(a, KeyEvent.KEYCODE_MOVE_END);
        assertTrue(text().endsWith("line 6000\n"));
        assertEquals(editor.length(), editor.getSelectionStart());
        ctrl(a, KeyEvent.KEYCODE_MOVE_HOME);
        assertTrue(text().startsWith("line 1\n"));
        assertEquals(0, editor.getSelectionStart());

        int blocks = editor.getShownList().size();
        // Pages down, at most 300 times, until another block joins the shown list.
        for (int i = 0; i < 300 && editor.getShownList().size() == blocks; i++) {
            key(a, KeyEvent.KEYCODE_PAGE_DOWN, 0);
        }
        assertTrue(editor.getShownList().size() > blocks);
        // a wait dialog shows while the next block loads
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Settling lets the block load finish, and that closes the wait dialog.
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        int at = editor.getSelectionStart();
        key(a, KeyEvent.KEYCODE_PAGE_UP, 0);
        assertTrue(editor.getSelectionStart() < at);

        // End without Ctrl stops on the line's break; Home stops just after the previous line's
        // break, which exists because the caret is past the first line.
        key(a, KeyEvent.KEYCODE_MOVE_END, 0);
        assertEquals('\n', text().charAt(editor.getSelectionStart()));
        key(a, KeyEvent.KEYCODE_MOVE_HOME, 0);
        assertEquals('\n', text().charAt(editor.getSelectionStart() - 1));
        // Tab inserts a '\t' character before the caret.
        key(a, KeyEvent.KEYCODE_TAB, 0);
        assertEquals('\t', text().charAt(editor.getSelectionStart() - 1));
        // with Shift as well, Ctrl+Home and Ctrl+End select to the text's start and end
        int caret = editor.getSelectionStart();
        key(a, KeyEvent.KEYCODE_MOVE_HOME, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON);
        assertEquals(Arrays.asList(0, caret), Arrays.asList(editor.getSelectionStart(), editor.getSelectionEnd()));
        // The selection's start stays at 0 from the Shift+Ctrl+Home before, so Shift+Ctrl+End
        // selects the whole shown text, 0 to length.
        key(a, KeyEvent.KEYCODE_MOVE_END, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON);
        assertEquals(Arrays.asList(0, editor.length()), Arrays.asList(editor.getSelectionStart(), editor.getSelectionEnd()));
    }
}
