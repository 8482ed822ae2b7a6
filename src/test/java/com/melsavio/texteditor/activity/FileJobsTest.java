/*
 * Tests the Files menu jobs: opening through the browser, the recent-files list kept as a JSON
 * array under the recent_file_list preference, Save, Save As with a chosen charset, and a tab
 * whose file was deleted. Each test writes files into an emptied Documents folder, starts the
 * editor, and drives the browser through browser() and answer(). It then reads the written bytes
 * back from disk. Big files of 5000 lines show that saving writes every block, not only the shown
 * ones.
 */
package com.melsavio.texteditor.activity;

import static com.melsavio.texteditor.activity.EditorUser.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melsavio.texteditor.R;
import com.melsavio.texteditor.prefs.PreferenceHelper;
import com.melsavio.texteditor.util.Charsets;
import com.melsavio.update.ServerRule;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Files menu jobs: open, recent files, save, save as, and a file deleted under an open tab. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
    /**
     * Wraps each test; start() also waits on its settle before rebuilding the editor.
     */
    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void openListsFoldersFirstAndOpensTheTappedFileInATab() throws Exception {
        File docs = documents();
        write(docs, "b.txt", "bee\n".getBytes("UTF-8"));
        File a = write(docs, "a.txt", "ay\n".getBytes("UTF-8"));
        new File(docs, "sub").mkdir();
        TextEditorMainActivity act = start();

        menu(act, R.id.files, R.string.open);
        FileBrowser b = browser(act);
        // Folders come before files, and files are in name order even though b.txt was written
        // first.
        assertEquals(Arrays.asList("sub", "a.txt", "b.txt"), names(b));
        assertEquals(Arrays.asList(act.getString(R.string.internal_storage), "Documents"), pathButtons(b));
        // Cancel returns to the editor without opening anything, leaving only the untitled tab.
        b.findViewById(R.id.btncancel).performClick();
        answer(act, b);
        assertEquals(Arrays.asList("New 1"), tabTitles(act));

        menu(act, R.id.files, R.string.open);
        b = browser(act);
        tapFile(b, "a.txt");
        answer(act, b);
        assertEquals(a.getPath(), editor().getFileName());
        assertEquals("ay\n", editor().getText().toString());

        open(act, new File(docs, "b.txt"));
        open(act, a);
        assertEquals(a.getPath(), editor().getFileName());
        // Three tabs in all, New 1, a.txt and b.txt: opening a.txt again switches to its tab
        // instead of adding one.
        assertEquals(3, tabTitles(act).size());
    }

    @Test
    public void recentFilesListNewestFirstAtMostTenAndCleanEmptiesThem() throws Exception {
        File docs = documents();
        JSONArray older = new JSONArray();
        // Ten older paths fill the list before a.txt is opened, so opening it pushes the list past
        // its cap of ten.
        for (int i = 0; i < 10; i++) {
            older.put(write(docs, "old" + i + ".txt", "x".getBytes("UTF-8")).getPath());
        }
        File a = write(docs, "a.txt", "ay\n".getBytes("UTF-8"));
        TextEditorMainActivity act = start();
        PreferenceHelper.getInstance(act).putString("recent_file_list", older.toString());
        open(act, a);

        menu(act, R.id.files, R.string.open);
        FileBrowser b = browser(act);
        b.findViewById(R.id.title_open_recent).performClick();
        List<String> names = names(b);
        // Still ten entries: a.txt comes first and old9.txt, the last of the stored ones, is
        // dropped.
        assertEquals(10, names.size());
        assertEquals("a.txt", names.get(0));
        assertFalse(names.contains("old9.txt"));
        b.findViewById(R.id.btnclean).performClick();
        assertEquals(0, b.getListView().getAdapter().getCount());
        // Clean empties both the shown list and the stored preference, leaving an empty string.
        assertEquals("", PreferenceHelper.getInstance(act).getString("recent_file_list", null));
    }

    @Test
    public void saveWritesAFileOfManyBlocksWholeAndClearsTheMark() throws Exception {
        String text = lines(5000);
        File big = write(documents(), "big.txt", text.getBytes("UTF-8"));
        TextEditorMainActivity act = start();
        open(act, big);
        // The cursor is at the start after opening, so X lands in the first block.
        type("X");
        assertTrue(marked(act, "big.txt"));

        menu(act, R.id.files, R.string.save);
        // The whole file is rewritten, every block included, with X at the front.
        assertEquals("X" + text, read(big, "UTF-8"));
        // The "~" file that Save writes first is gone once the save succeeds.
        assertFalse(new File(big.getPath() + "~").exists());
        assertFalse(marked(act, "big.txt"));
        assertEquals(act.getString(R.string.save_toast_ok), ShadowToast.getTextOfLatestToast());

        // A second edit and save build on the first.
        type("Y");
        menu(act, R.id.files, R.string.save);
        assertEquals("XY" + text, read(big, "UTF-8"));
    }

    @Test
    public void saveAsWritesTheChosenCharsetAndTheTabTakesTheNewFile() throws Exception {
        File docs = documents();
        File a = write(docs, "a.txt", "h\u00e9llo\n".getBytes("UTF-8"));
        TextEditorMainActivity act = start();
        open(act, a);

        menu(act, R.id.files, R.string.save_as);
        FileBrowser b = browser(act);
        EditText name = (EditText) b.findViewById(R.id.editTextFilename);
        assertEquals("a.txt", name.getText().toString());
        // The selection covers only "a", the name before its extension.
        assertEquals(Arrays.asList(0, 1), Arrays.asList(name.getSelectionStart(), name.getSelectionEnd()));
        // The charset spinner starts at the file's own charset.
        assertEquals("UTF-8", ((TextView) b.findViewById(R.id.encode_spinner_saveas)).getText().toString());
        pickCharset(b, "UTF-16");
        name.setText("c.txt");
        b.findViewById(R.id.btnOK).performClick();
        answer(act, b);

        File c = new File(docs, "c.txt");
        // Java's UTF-16 writes a big-endian byte order mark, and the saved bytes must match that
        // exactly.
        assertArrayEquals("h\u00e9llo\n".getBytes("UTF-16"), Files.readAllBytes(c.toPath()));
        assertEquals(c.getPath(), editor().getFileName());
        assertTrue(tabTitles(act).contains("c.txt"));
        assertEquals("UTF-16", status(act));
        // The new file goes to the front of the recent list.
        assertEquals(c.getPath(), new JSONArray(PreferenceHelper.getInstance(act).getString("recent_file_list", "")).get(0));

        type("!");
        menu(act, R.id.files, R.string.save);
        // A later Save keeps the tab's UTF-16 charset.
        assertEquals("!h\u00e9llo\n", read(c, "UTF-16"));
    }

    @Test
    public void saveAsOfAnUntitledTabOffersItsTitleInDocuments() throws Exception {
        File docs = documents();
        TextEditorMainActivity act = start();
        type("draft");
        menu(act, R.id.files, R.string.save_as);
        FileBrowser b = browser(act);
        // An untitled tab offers its tab title as the name and Documents as the folder.
        assertEquals("New 1", ((EditText) b.findViewById(R.id.editTextFilename)).getText().toString());
        assertEquals(Arrays.asList(act.getString(R.string.internal_storage), "Documents"), pathButtons(b));
        b.findViewById(R.id.btnOK).performClick();
        answer(act, b);
        // Written as UTF-8 under the tab title, with no extension added.
        assertEquals("draft", read(new File(docs, "New 1"), "UTF-8"));
    }

    @Test
    public void saveAsOntoAnExistingFileAsksFirstAndKeepsEveryBlock() throws Exception {
        String text = lines(5000);
        File big = write(documents(), "big.txt", text.getBytes("UTF-8"));
        TextEditorMainActivity act = start();
        open(act, big);

        menu(act, R.id.files, R.string.save_as);
        FileBrowser b = browser(act);
        pickCharset(b, "UTF-16");
        b.findViewById(R.id.btnOK).performClick();
        answer(act, b);
        assertEquals(act.getString(R.string.replace_dlg_msg),
                dialogText(R.id.common_txt_content));
        tap(R.id.btn_right);
        // The entire 5000-line text is there in UTF-16, so no block was lost in the rewrite.
        assertEquals(text, read(big, "UTF-16"));
    }

    @Test
    public void aFileDeletedUnderItsTabIsOfferedForSavingAgain() throws Exception {
        // Deleting a file under an open tab makes switching back to that tab offer to save the
        // file again.
        File docs = documents();
        File a = write(docs, "a.txt", "keep me\n".getBytes("UTF-8"));
        TextEditorMainActivity act = start();
        open(act, a);
        open(act, write(docs, "b.txt", "bee\n".getBytes("UTF-8")));
        // The file is deleted while b.txt is the current tab.
        a.delete();

        tapTab(act, "a.txt");
        assertEquals(act.getString(R.string.save_dlg_msg2),
                dialogText(R.id.common_txt_content));
        tap(R.id.btn_right);
        // Confirming writes the tab's text back to the deleted path.
        assertEquals("keep me\n", read(a, "UTF-8"));
    }

    @Test
    public void aLongNamedFileIsNeverEmptiedAndASaveThatCannotWriteSaysSo() throws Exception {
        File docs = documents();
        // 251 characters plus ".txt" make a 255-character name.
        File full = write(docs, "f".repeat(251) + ".txt", "keep\n".getBytes("UTF-8"));
        String text = lines(5000);
        File big = write(docs, "n".repeat(236) + ".txt", text.getBytes("UTF-8"));
        TextEditorMainActivity act = start();

        // at 255 characters not even the "~" file Save writes first can be made
        open(act, full);
        type("X");
        menu(act, R.id.files, R.string.save);
        // The failed save leaves the file's old content untouched.
        assertEquals("keep\n", read(full, "UTF-8"));
        assertEquals(act.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast(act.getString(R.string.save_toast_ok)));
        // The tab stays marked because nothing was saved.
        assertTrue(marked(act, full.getName()));

        // A tab keeps its edited blocks in a folder named after the file; past 239 characters
        // that name is too long to make, so no block can be written aside. The first block is put
        // away and replace all rewrites the blocks not shown: none may end up reading a file never
        // written. Save cannot put the shown ones aside either, and says so.
        open(act, big);
        // Put at the start so X lands in the first block.
        editor().setSelection(0);
        type("X");
        // Moving to the end takes the first block out of view, so it is put away.
        ctrl(act, KeyEvent.KEYCODE_MOVE_END);
        menu(act, R.id.edit, R.string.replace);
        // The search text spans a line break, so replace all must work through blocks that are not
        // shown.
        act.titleSearchBar.searchInput.setText("line 1\n");
        act.titleSearchBar.replaceInput.setText("LINE 1\n");
        act.findViewById(R.id.replace_all).performClick();
        settle();
        // Clears earlier toasts, so the check below sees only this save's toast.
        ShadowToast.reset();
        menu(act, R.id.files, R.string.save);
        assertEquals(text, read(big, "UTF-8"));
        assertEquals(act.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        // A second attempt still leaves the file exactly as written at the start.
        menu(act, R.id.files, R.string.save);
        assertEquals(text, read(big, "UTF-8"));
    }

    /**
     * Finds the row from the index of the charset in Charsets.encodings, the list the popup rows
     * follow, then checks that the spinner took it.
     */
    private static void pickCharset(FileBrowser b, String charset) {
        b.findViewById(R.id.encode_spinner_saveas).performClick();
        assertTrue(b.menuPopup.isShowing());
        ListView rows = (ListView) b.menuPopup.getContentView().findViewById(R.id.list);
        rows.performItemClick(null, Arrays.asList(Charsets.encodings).indexOf(charset), 0);
        assertEquals(charset, ((TextView) b.findViewById(R.id.encode_spinner_saveas)).getText().toString());
    }

    /**
     * Keeps only PathButton children, skipping any other views in the path bar.
     */
    private static List<String> pathButtons(FileBrowser b) {
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < b.pathButtonsLayout.getChildCount(); i++) {
            View child = b.pathButtonsLayout.getChildAt(i);
            if (child instanceof PathButton) {
                texts.add(((PathButton) child).getText().toString());
            }
        }
        return texts;
    }
}
