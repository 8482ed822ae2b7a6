/*
 * Exercises the editor's search, replace and go-to-line bars through EditorUser's helpers, on
 * files long enough to span several blocks. Tests open a file or type into an empty tab, open a
 * bar from the Edit or View menu, fill its inputs and click its buttons. They then read back the
 * editor text, the line holding the cursor and the number of background highlight spans. Some
 * clicks are followed by settle; others use idleUntil, where the result arrives through later
 * looper work.
 */
package com.melsavio.texteditor.activity;

import static com.melsavio.texteditor.activity.EditorUser.copyAll;
import static com.melsavio.texteditor.activity.EditorUser.editor;
import static com.melsavio.texteditor.activity.EditorUser.menu;
import static com.melsavio.texteditor.activity.EditorUser.settle;
import static com.melsavio.texteditor.activity.EditorUser.start;
import static com.melsavio.texteditor.activity.EditorUser.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.Snackbar;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.texteditor.R;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Search, replace and go to line. */
@RunWith(RobolectricTestRunner.class)
public class SearchReplaceTest {
    /**
     * Each test's files are written here and removed after it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A file of several blocks; lines 2 and 5990 (in the last block) also hold "needle a$b". */
    private File needles() throws Exception {
        String text = EditorUser.read(EditorUser.big(folder.getRoot()));
        return EditorUser.write(new File(folder.getRoot(), "n.txt"),
                text.replace("line 2\n", "line 2 needle a$b\n").replace("line 5990\n", "line 5990 needle a$b\n"));
    }

    private static String lineAtCursor() {
        String text = text();
        // lastIndexOf from one before the cursor finds the newline that ends the previous line, or
        // -1 on the first line, so start is the cursor line's first character; with "ab\ncd\n" and
        // the cursor at 4, the newline at 2 gives start 3 and the line "cd".
        int start = text.lastIndexOf('\n', editor().getSelectionStart() - 1) + 1;
        // Expects a newline after the cursor's line; without one, indexOf returns -1 and substring
        // throws.
        return text.substring(start, text.indexOf('\n', start));
    }

    private static void click(TextEditorMainActivity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    /**
     * Counts BackgroundColorSpan spans over the whole editor text, which is how these tests see
     * search highlights; 0 means none remain.
     */
    private static int highlights() {
        return editor().getText().getSpans(0, editor().length(), BackgroundColorSpan.class).length;
    }

    @Test
    public void searchCountsStepsIntoHiddenBlocksAndCloseClearsHighlights() throws Exception {
        TextEditorMainActivity a = start(needles());
        menu(a, R.id.edit, R.string.search);
        assertTrue(a.titleSearchBar.isSearchVisible());
        a.titleSearchBar.searchInput.setText("needle");
        click(a, R.id.only_search_search_btn);
        assertEquals(a.getString(R.string.search_res, 2), ShadowToast.getTextOfLatestToast());
        assertEquals("line 2 needle a$b", lineAtCursor());
        // The down arrow moves from the first block's match to the one in the last block.
        click(a, R.id.search_arrow_down);
        assertEquals("line 5990 needle a$b", lineAtCursor());
        click(a, R.id.search_arrow_up);
        assertEquals("line 2 needle a$b", lineAtCursor());
        assertTrue(highlights() > 0);

        click(a, R.id.title_search_close);
        assertFalse(a.titleSearchBar.isSearchVisible());
        // Closing the bar must strip every highlight span as well as hide the bar.
        assertEquals(0, highlights());
    }

    @Test
    public void replaceOneReplacesTheCurrentMatchAndStepsOn() {
        TextEditorMainActivity a = start();
        // The text is inserted straight into the new tab's Editable, with no file behind it.
        editor().getText().insert(0, "cat dog cat");
        menu(a, R.id.edit, R.string.replace);
        // on the 320dp screen of a run that names none, the field has room for text
        assertTrue(a.titleSearchBar.replaceInput.getWidth() > 0);
        a.titleSearchBar.searchInput.setText("cat");
        // The replacement holds $1 and a backslash, which a regex replacement would read as a
        // group reference and an escape; the assertions require them to be inserted exactly as
        // typed.
        a.titleSearchBar.replaceInput.setText("$1\\");
        click(a, R.id.replace_one);
        // The first click replaces the first cat and moves on to the next match, so the second
        // click replaces the last one.
        assertEquals("$1\\ dog cat", text());
        click(a, R.id.replace_one);
        assertEquals("$1\\ dog $1\\", text());
    }

    @Test
    public void replaceOneKeepsTheBlocksNextMatchWhenTheBlockIsShownAgain() throws Exception {
        TextEditorMainActivity a = start(EditorUser.write(new File(folder.getRoot(), "c.txt"),
                EditorUser.lines(6000).replace("line 2\n", "line 2 cat cat\n")));
        menu(a, R.id.edit, R.string.replace);
        a.titleSearchBar.searchInput.setText("cat");
        a.titleSearchBar.replaceInput.setText("lion");
        // quickly, before the session save 3 s after an edit ends the search
        a.findViewById(R.id.replace_one).performClick();
        EditorUser.idleUntil(() -> text().startsWith("line 1\nline 2 lion cat\n"));
        // the first block leaves the editor and comes back, its highlights put back
        editor().requestFocus();
        // Ctrl+End and then Ctrl+Home carry the cursor to the end of the file and back to its
        // start.
        EditorUser.key(a, KeyEvent.KEYCODE_MOVE_END, KeyEvent.META_CTRL_ON);
        EditorUser.key(a, KeyEvent.KEYCODE_MOVE_HOME, KeyEvent.META_CTRL_ON);
        a.findViewById(R.id.replace_one).performClick();
        EditorUser.idleUntil(() -> !text().startsWith("line 1\nline 2 lion cat\n"));
        assertEquals("line 2 lion lion", lineAtCursor());
    }

    @Test
    public void replaceAllTakesEveryBlockLiterallyAndItsSnackbarUndoes() throws Exception {
        File file = needles();
        String text = EditorUser.read(file);
        TextEditorMainActivity a = start(file);
        menu(a, R.id.edit, R.string.replace);
        // Both strings hold regex metacharacters, so only a literal replace leaves x\y$0 in the
        // text.
        a.titleSearchBar.searchInput.setText("a$b");
        a.titleSearchBar.replaceInput.setText("x\\y$0");
        a.findViewById(R.id.replace_all).performClick();
        ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
        // shown until it times out
        EditorUser.idleUntil(() -> content.getChildAt(content.getChildCount() - 1) instanceof Snackbar.SnackbarLayout);
        // The Snackbar is the content view's last child; its text reports 2 replacements, one per
        // needle.
        View bar = content.getChildAt(content.getChildCount() - 1);
        assertEquals(a.getString(R.string.replace_all_res, 2),
                ((TextView) bar.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertTrue(text().contains("line 2 needle x\\y$0\n"));

        // The Snackbar's action undoes the whole replace across blocks, which copyAll shows by
        // matching the file's original text.
        bar.findViewById(android.support.design.R.id.snackbar_action).performClick();
        settle();
        assertEquals(text, copyAll(a));
        menu(a, R.id.edit, R.string.redo);
        // String.replace is literal, so this is the text the editor's redo must produce.
        assertEquals(text.replace("a$b", "x\\y$0"), copyAll(a));
    }

    @Test
    public void goToLineJumpsIntoALaterBlock() throws Exception {
        TextEditorMainActivity a = start(EditorUser.big(folder.getRoot()));
        // the View menu offers Go to line while line numbers are on
        EditorUser.toggle(a, R.id.views, R.string.line_num);
        menu(a, R.id.views, R.string.jump_menu);
        a.titleJumpBar.jumpEditText.setText("5000");
        click(a, R.id.jump_ok);
        assertEquals("line 5000", lineAtCursor());
        assertEquals(View.GONE, a.titleJumpBar.jumpView.getVisibility());
    }
}
