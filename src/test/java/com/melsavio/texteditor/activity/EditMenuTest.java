/*
 * Tests the Edit menu rows and their Ctrl keys against the current editor. Typing uses key(),
 * which runs a key press through the platform's stages and idles once. Menu picks and Ctrl keys
 * settle fully afterwards. Big files come from EditorUser.big in a per-test temporary folder; the
 * editor shows such a file as blocks (FileTextBuffer entries of getShownList). Whole-file checks
 * go through copyAll, which selects and copies every block to the clipboard.
 */
package com.melsavio.texteditor.activity;

import static com.melsavio.texteditor.activity.EditorUser.clip;
import static com.melsavio.texteditor.activity.EditorUser.copyAll;
import static com.melsavio.texteditor.activity.EditorUser.ctrl;
import static com.melsavio.texteditor.activity.EditorUser.editor;
import static com.melsavio.texteditor.activity.EditorUser.key;
import static com.melsavio.texteditor.activity.EditorUser.menu;
import static com.melsavio.texteditor.activity.EditorUser.start;
import static com.melsavio.texteditor.activity.EditorUser.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.style.CharacterStyle;
import android.view.KeyEvent;

import com.melsavio.texteditor.R;
import com.melsavio.texteditor.widget.FileTextBuffer;
import com.melsavio.texteditor.widget.MelsaVioEditText;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Edit menu and its keys: undo/redo, cut, copy, paste, select all. */
@RunWith(RobolectricTestRunner.class)
public class EditMenuTest {
    /**
     * Gives each test its own folder, so big.txt from one test never meets another test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void undo(TextEditorMainActivity a) {
        menu(a, R.id.edit, R.string.undo);
    }

    private static void redo(TextEditorMainActivity a) {
        menu(a, R.id.edit, R.string.redo);
    }

    /**
     * Puts data straight on the system clipboard, which Paste and Ctrl+V read.
     */
    private static void setClip(Context c, ClipData data) {
        ((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(data);
    }

    @Test
    public void typingDeletingAndPastingAreUndoneAndRedoneInOrder() {
        TextEditorMainActivity a = start();
        // key() idles the main looper once, without a full settle, so each press becomes its own
        // undo step.
        key(a, KeyEvent.KEYCODE_A, 0);
        key(a, KeyEvent.KEYCODE_B, 0);
        key(a, KeyEvent.KEYCODE_DEL, 0);
        setClip(a, ClipData.newPlainText(null, "XY"));
        menu(a, R.id.edit, R.string.paste);
        assertEquals("aXY", text());
        // Four steps were recorded: a, b, delete, paste. Undo walks them back, aXY to a (paste),
        // to ab (delete), to a, to empty; redo then replays them in the same order.
        for (String expected : new String[] {"a", "ab", "a", ""}) {
            undo(a);
            assertEquals(expected, text());
        }
        for (String expected : new String[] {"a", "ab", "a", "aXY"}) {
            redo(a);
            assertEquals(expected, text());
        }
    }

    @Test
    public void editAcrossTwoBlocksOfABigFileIsUndone() throws Exception {
        // A file of 6000 lines, big enough to be held as several blocks.
        File file = EditorUser.big(folder.getRoot());
        TextEditorMainActivity a = start(file);
        MelsaVioEditText editor = editor();
        // the end of the file, then up past the top of the last block: the two last blocks are shown
        ctrl(a, KeyEvent.KEYCODE_MOVE_END);
        // Page Up at most 200 times, stopping as soon as two blocks are shown, so the test cannot
        // loop forever.
        for (int i = 0; i < 200 && editor.getShownList().size() < 2; i++) {
            key(a, KeyEvent.KEYCODE_PAGE_UP, 0);
        }
        assertEquals(2, editor.getShownList().size());
        String shown = text();
        // The shown text minus the second block's text gives the offset where that block starts;
        // for example, 1000 shown characters with a 400-character second block put the boundary at
        // 600.
        int boundary = shown.length() - ((FileTextBuffer) editor.getShownList().get(1)).getText(editor.getText()).length();

        // Six characters straddling the two blocks; typing z replaces them with one, so the text
        // is 5 shorter.
        editor.setSelection(boundary - 3, boundary + 3);
        key(a, KeyEvent.KEYCODE_Z, 0);
        assertEquals(shown.length() - 5, text().length());
        undo(a);
        assertEquals(shown, text());
        // each block still holds its own text
        assertEquals(EditorUser.read(file), copyAll(a));
    }

    @Test
    public void cutCopyPasteAndSelectAllFromMenuAndKeys() {
        TextEditorMainActivity a = start();
        // Inserted straight into the text, bypassing keys and the menu.
        editor().getText().insert(0, "hello world");
        menu(a, R.id.edit, R.string.select_all);
        menu(a, R.id.edit, R.string.copy);
        assertEquals("hello world", clip(a));
        assertEquals(a.getString(R.string.copy_toast), ShadowToast.getTextOfLatestToast());
        menu(a, R.id.edit, R.string.cut);
        assertEquals("", text());
        assertEquals("hello world", clip(a));
        // a styled clip is pasted as plain text
        setClip(a, ClipData.newHtmlText(null, "bold", "<b>bold</b>"));
        menu(a, R.id.edit, R.string.paste);
        assertEquals("bold", text());
        // No character style spans over the four pasted characters, so the markup was dropped.
        assertEquals(0, editor().getText().getSpans(0, 4, CharacterStyle.class).length);

        // copyAll leaves all the text selected, so Ctrl+X below cuts it whole.
        assertEquals("bold", copyAll(a));
        ctrl(a, KeyEvent.KEYCODE_X);
        assertEquals("", text());
        setClip(a, ClipData.newPlainText(null, "pasted"));
        ctrl(a, KeyEvent.KEYCODE_V);
        assertEquals("pasted", text());
    }

    @Test
    public void cutOfAllTextTakesEveryBlockAndIsRedoneOnce() throws Exception {
        // big() writes big.txt and read() returns its content, which the next line then opens.
        String all = EditorUser.read(EditorUser.big(folder.getRoot()));
        TextEditorMainActivity a = start(new File(folder.getRoot(), "big.txt"));
        assertEquals(all, copyAll(a));
        ctrl(a, KeyEvent.KEYCODE_X);
        assertEquals("", text());
        // The clipboard holds every block, not only the shown ones.
        assertEquals(all, clip(a));

        undo(a);
        // Undoing and then redoing the cut must leave the editor empty again.
        redo(a);
        assertEquals("", text());
        undo(a);
        // Only the shown blocks are in the editor's text, so the restored text is a non-empty part
        // of the file, not all of it.
        String restored = text();
        assertTrue(restored.length() > 0 && all.contains(restored));
        key(a, KeyEvent.KEYCODE_X, 0);
        String typed = text();
        // The first undo removes the typed x. The second finds nothing left to undo, because the
        // cut was recorded only once, so the text stays as restored.
        undo(a);
        undo(a);
        assertEquals(restored, text());
        // the redone cut went on the undo list once: redo now gives the typing back
        redo(a);
        assertEquals(typed, text());
        // The whole file now holds every block plus the one typed character.
        assertEquals(all.length() + 1, copyAll(a).length());
    }
}
