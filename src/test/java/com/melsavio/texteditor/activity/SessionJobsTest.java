/*
 * Checks three editor jobs under Robolectric with the server rule: restoring tabs in a fresh
 * activity, laying out a print job, and saving to a removable card through a document tree grant.
 * The session test edits two tabs, destroys the activity through EditorUser's controller and
 * builds a new one. The print test swaps the context's print service for a proxy that captures the
 * adapter the editor prints with, then calls that adapter's onLayout directly. The card test
 * registers CardDocuments for the tree's authority and walks the dialogs and file browser through
 * EditorUser's helpers.
 */
package com.melsavio.texteditor.activity;

import static com.melsavio.texteditor.activity.EditorUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CancellationSignal;
import android.provider.DocumentsContract;
import android.widget.ListView;
import android.widget.TextView;
import android.print.IPrintManager;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import com.melsavio.texteditor.R;
import com.melsavio.texteditor.prefs.DocumentPrintAdapter;
import com.melsavio.texteditor.util.FileUtils;
import com.melsavio.update.ServerRule;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The editor's state across activities, printing, and files it may not write. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void aNewActivityBringsBackTabsWithTextUndoCursorAndMarks() throws Exception {
        // a.txt goes in the Documents folder; both it and the untitled tab then get typed text, so
        // each differs from what is saved.
        File a = write(documents(), "a.txt", "alpha\n".getBytes("UTF-8"));
        TextEditorMainActivity act = start();
        type("draft");
        open(act, a);
        type("A-");
        // Cursor at 4, inside "A-alpha", so the restored selection can be checked.
        editor().setSelection(4);
        // The first activity goes through pause, stop and destroy, so the second must rebuild the
        // session from what was left behind, not from live views.
        controller.pause().stop().destroy();
        settle();

        TextEditorMainActivity again = Robolectric.buildActivity(TextEditorMainActivity.class).setup().get();
        settle();
        // The tabs come back in strip order, each marked modified and with its undo history: one
        // undo removes the typed A-.
        assertEquals(Arrays.asList("a.txt", "New 1"), tabTitles(again));
        tapTab(again, "a.txt");
        assertEquals("A-alpha\n", editor().getText().toString());
        assertEquals(4, editor().getSelectionStart());
        assertTrue(marked(again, "a.txt"));
        menu(again, R.id.edit, R.string.undo);
        assertEquals("alpha\n", editor().getText().toString());
        tapTab(again, "New 1");
        assertEquals("draft", editor().getText().toString());
        assertTrue(marked(again, "New 1"));
    }

    // The write to PDF is left untested: Robolectric has no PdfDocument natives, so startPage throws.
    @Test
    public void printLaysOutTheTextsPages() throws Exception {
        TextEditorMainActivity act = start();
        open(act, write(documents(), "long.txt", lines(120).getBytes("UTF-8")));
        // The print service takes the job; the adapter it is handed is what the print system drives
        Object[] job = new Object[1];
        // The dynamic proxy implements IPrintManager and returns null from every call, so the
        // PrintManager built around it hands jobs to the test instead of a system service.
        Object service = Proxy.newProxyInstance(IPrintManager.class.getClassLoader(), new Class<?>[] {IPrintManager.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("print")) {
                        job[0] = args[1];
                    }
                    return null;
                });
        ((ShadowContextImpl) Shadow.extract(act.getBaseContext())).setSystemService(Context.PRINT_SERVICE, ReflectionHelpers.callConstructor(
                PrintManager.class, ClassParameter.from(Context.class, act), ClassParameter.from(IPrintManager.class, service),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0)));
        // With the proxy-backed PrintManager set as the context's print service, Files → Print
        // delivers its job to the proxy.
        menu(act, R.id.files, R.string.print);
        PrintDocumentAdapter adapter = ReflectionHelpers.getField(job[0], "mDocumentAdapter");
        assertTrue(adapter instanceof DocumentPrintAdapter);

        // A4 at 300 dpi with no margins stands in for the attributes the print system would pass.
        PrintAttributes a4 = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("r", "r", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        // onLayout gets null for the old attributes and for the extras bundle; its callback only
        // stores the info.
        adapter.onLayout(null, a4, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo i, boolean changed) {
                info[0] = i;
            }
        }, null);
        // 120 lines need more than one page.
        assertTrue(info[0].getPageCount() > 1);
        assertEquals("print_output.pdf", info[0].getName());
        // pages take the media size in points: A4 is 8.27 x 11.69 inches of 72 points
        assertEquals(595, (int) ReflectionHelpers.getField(adapter, "pageWidthPts"));
        assertEquals(841, (int) ReflectionHelpers.getField(adapter, "pageHeightPts"));
    }

    @Test
    public void filesOnACardAreWrittenOnlyAsTheTreeGrantAllows() throws Exception {
        // The app's volume is taken for a removable card, its documents served as the system would
        File card = new File(FileUtils.getVolumePaths(RuntimeEnvironment.getApplication()).get(0));
        ShadowEnvironment.setExternalStorageRemovable(card, true);
        // CardDocuments serves documents from this folder; the tree URI names the card by its
        // folder name followed by a colon.
        CardDocuments.root = card;
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", card.getName() + ":");
        // The provider is registered under the tree's authority, so content URIs of that tree
        // resolve inside the test.
        Robolectric.setupContentProvider(CardDocuments.class, tree.getAuthority());
        File first = write(card, "first.txt", "one\n".getBytes("UTF-8"));
        write(card, "second.txt", "two\n".getBytes("UTF-8"));
        File doc = write(documents(), "doc.txt", "doc\n".getBytes("UTF-8"));

        // Opening first.txt from a VIEW intent raises the permission dialog; its left button
        // leaves the file open but read-only.
        TextEditorMainActivity act = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(first)));
        assertEquals(act.getString(R.string.ask_permission_dlg_title),
                dialogText(R.id.common_txt_title));
        tap(R.id.btn_left);
        assertTrue(editor().getReadOnly());
        act.findViewById(R.id.files).performClick();
        ListView rows = (ListView) act.menuController.popupWindow.getContentView().findViewById(R.id.list);
        // The Files menu of the read-only tab is checked only by its row count, 4.
        assertEquals(4, rows.getAdapter().getCount());
        act.menuController.popupWindow.dismiss();

        open(act, doc);
        menu(act, R.id.files, R.string.save_as);
        // Save As moves doc.txt to the card; after OK, the browser's prompt and a left tap, the
        // card copy holds the Documents copy's text.
        FileBrowser b = toCard(act, card);
        b.findViewById(R.id.btnOK).performClick();
        answer(act, b);
        tap(R.id.btn_left);
        assertEquals("doc\n", read(new File(card, "doc.txt"), "UTF-8"));

        menu(act, R.id.files, R.string.open);
        b = toCard(act, card);
        tapFile(b, "second.txt");
        answer(act, b);
        // This time the right button asks for a grant, which starts ACTION_OPEN_DOCUMENT_TREE; the
        // test returns the tree URI as the picker's result.
        tap(R.id.btn_right);
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tree));
        settle();
        // The grant is persisted and the tab becomes writable.
        assertEquals(tree, act.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertFalse(editor().getReadOnly());
        type("x");
        menu(act, R.id.files, R.string.save);
        // Saving through the grant writes the typed x before the old text and leaves no file
        // ending in ~ beside it.
        assertEquals("xtwo\n", read(new File(card, "second.txt"), "UTF-8"));
        assertFalse(new File(card, "second.txt~").exists());
    }

    /** The browser the editor asked for, moved from Documents to the card by its root button. */
    private static FileBrowser toCard(TextEditorMainActivity act, File card) {
        // Child 0 of the path buttons is clicked, and the card folder is then picked by its name.
        FileBrowser b = browser(act);
        b.pathButtonsLayout.getChildAt(0).performClick();
        tapFile(b, card.getName());
        return b;
    }
}
