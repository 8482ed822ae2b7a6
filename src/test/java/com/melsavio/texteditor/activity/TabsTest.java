/*
 * Drives the main activity's tab strip: the add button, tab clicks, the tab list popup, a strip
 * narrowed by rotation, and closing tabs one at a time or all at once through Files → Quit. The
 * helpers click a strip child or a view inside it and then settle the looper. answer presses a
 * button of the latest dialog, which the close and quit paths raise for modified tabs. Titles are
 * read with tabTitles, newest tab first, and the current editor with EditorUser.editor.
 */
package com.melsavio.texteditor.activity;

import static com.melsavio.texteditor.activity.EditorUser.editor;
import static com.melsavio.texteditor.activity.EditorUser.settle;
import static com.melsavio.texteditor.activity.EditorUser.start;
import static com.melsavio.texteditor.activity.EditorUser.tabTitles;
import static com.melsavio.texteditor.activity.EditorUser.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melsavio.texteditor.R;
import com.melsavio.texteditor.widget.MelsaVioEditText;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The tab strip: add, pick, list and close tabs, and Files → Quit. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static ViewGroup strip(TextEditorMainActivity a) {
        return (ViewGroup) a.findViewById(R.id.tabWidgets);
    }

    /**
     * id 0 clicks the tab itself; any other id clicks that view inside the tab, such as its close
     * button.
     */
    private static void click(TextEditorMainActivity a, int tab, int id) {
        (id == 0 ? strip(a).getChildAt(tab) : strip(a).getChildAt(tab).findViewById(id)).performClick();
        settle();
    }

    private static void add(TextEditorMainActivity a) {
        a.findViewById(R.id.add_btn).performClick();
        settle();
    }

    /** Clicks a button of the save dialog shown for a modified tab. */
    private static void answer(int button) {
        // Fails unless the latest dialog is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        settle();
    }

    private static void type(String s) {
        // Inserts at position 0, so the text gains a prefix: "X" before "one\n" gives "Xone\n".
        editor().getText().insert(0, s);
        settle();
    }

    @Test
    public void addButtonOpensANewTab() {
        TextEditorMainActivity a = start();
        MelsaVioEditText first = editor();
        add(a);
        assertEquals(Arrays.asList("New 2", "New 1"), tabTitles(a));
        // A new tab brings its own editor view.
        assertNotSame(first, editor());
    }

    @Test
    public void clickingATabShowsItsText() throws Exception {
        TextEditorMainActivity a = start(EditorUser.write(new File(folder.getRoot(), "a.txt"), "first file\n"));
        add(a);
        assertEquals("", text());
        // After the add, a.txt is the second child, at index 1.
        click(a, 1, 0);
        assertEquals("first file\n", text());
        // The shown editor must also be the text container's first child.
        assertSame(editor(), ((ViewGroup) a.findViewById(R.id.text_container)).getChildAt(0));
    }

    @Test
    public void tabListButtonShowsEveryTabAndPickingOneSelectsIt() {
        TextEditorMainActivity a = start();
        MelsaVioEditText first = editor();
        add(a);
        a.findViewById(R.id.tab_list_btn).performClick();
        PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the first tab, since the list follows the strip's newest-first order.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        settle();
        assertFalse(popup.isShowing());
        assertSame(first, editor());
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-land")
    public void aTabTheNarrowedStripNoLongerHoldsMovesToTheFrontAndStaysCurrent() {
        TextEditorMainActivity a = start();
        // Five adds make six tabs, New 6 to New 1, so index 5 is New 1.
        for (int i = 0; i < 5; i++) {
            add(a);
        }
        click(a, 5, 0);
        MelsaVioEditText picked = editor();
        // turned to portrait, the strip holds fewer tabs
        RuntimeEnvironment.setQualifiers("w320dp-h560dp-port");
        // configurationChange applies the portrait qualifiers to the running activity.
        EditorUser.controller.configurationChange();
        settle();
        // The picked tab moves to the front and stays the editor in the container.
        assertEquals("New 1", tabTitles(a).get(0));
        assertSame(picked, ((ViewGroup) a.findViewById(R.id.text_container)).getChildAt(0));
        assertSame(picked, editor());
    }

    @Test
    public void closingAModifiedTabAsksSaveDontSaveOrCancel() throws Exception {
        File one = EditorUser.write(new File(folder.getRoot(), "one.txt"), "one\n");
        File two = EditorUser.write(new File(folder.getRoot(), "two.txt"), "two\n");
        TextEditorMainActivity a = start(one);
        // two.txt is added through the static tab host as a recent file and shows as a tab between
        // the new tab and one.txt.
        TextEditorMainActivity.tabHosts.addRecentFile(two.getPath(), two.getName());
        add(a);
        assertEquals(Arrays.asList("New 1", "two.txt", "one.txt"), tabTitles(a));

        click(a, 2, 0);
        type("X");
        click(a, 2, R.id.tabbar_item_close);
        // The left button cancels, so all three tabs remain.
        answer(R.id.btn_left);
        assertEquals(3, tabTitles(a).size());
        click(a, 2, R.id.tabbar_item_close);
        // The middle button closes without saving, so one.txt keeps its text on disk.
        answer(R.id.btn_m);
        assertEquals(Arrays.asList("New 1", "two.txt"), tabTitles(a));
        assertEquals("one\n", EditorUser.read(one));

        click(a, 1, 0);
        type("Y");
        click(a, 1, R.id.tabbar_item_close);
        // The right button saves Y before two's text to disk and then closes the tab.
        answer(R.id.btn_right);
        assertEquals(Arrays.asList("New 1"), tabTitles(a));
        assertEquals("Ytwo\n", EditorUser.read(two));
    }

    @Test
    public void replaceAllUndoRedoAndCutAllAskBeforeTheTabCloses() throws Exception {
        TextEditorMainActivity a = start(EditorUser.big(folder.getRoot()));
        EditorUser.menu(a, R.id.edit, R.string.replace);
        a.titleSearchBar.searchInput.setText("line 1\n");
        a.titleSearchBar.replaceInput.setText("one\n");
        a.findViewById(R.id.replace_all).performClick();
        settle();
        // each edit after a save, then the tab's X: the save dialog asks, and Cancel keeps the tab
        for (int edit : new int[] {0, R.string.undo, R.string.redo, R.string.cut}) {
            if (edit != 0) {
                EditorUser.menu(a, R.id.files, R.string.save);
                editor().selectAll();
                EditorUser.menu(a, R.id.edit, edit);
            }
            click(a, 0, R.id.tabbar_item_close);
            answer(R.id.btn_left);
        }
        // Every cancel kept big.txt, the only tab.
        assertEquals(Arrays.asList("big.txt"), tabTitles(a));
    }

    @Test
    public void closingTheLastTabEndsTheActivity() {
        TextEditorMainActivity a = start();
        click(a, 0, R.id.tabbar_item_close);
        // The new tab is unmodified, so no dialog has to be answered before the activity finishes.
        assertTrue(a.isFinishing());
    }

    @Test
    public void quitClosesEveryTabAndACancelStopsIt() {
        TextEditorMainActivity a = start();
        add(a);
        // Only New 2, the current tab, is changed, so quit stops to ask about it.
        type("changed");
        EditorUser.menu(a, R.id.files, R.string.quit);
        // Cancel ends the quit with both tabs still open.
        answer(R.id.btn_left);
        assertEquals(Arrays.asList("New 2", "New 1"), tabTitles(a));
        assertFalse(a.isFinishing());
        // after the cancelled quit, closing a tab closes that tab only
        click(a, 1, R.id.tabbar_item_close);
        assertEquals(Arrays.asList("New 2"), tabTitles(a));
        // Closing unmodified New 1 leaves no dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        add(a);
        EditorUser.menu(a, R.id.files, R.string.quit);
        // The middle button closes without saving and lets the quit finish the activity.
        answer(R.id.btn_m);
        assertTrue(a.isFinishing());
    }
}
