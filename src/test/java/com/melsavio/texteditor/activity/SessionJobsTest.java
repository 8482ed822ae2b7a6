package com.melsavio.texteditor.activity;

import static com.melsavio.texteditor.activity.EditorDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import com.melsavio.texteditor.R;
import com.melsavio.texteditor.prefs.DocumentPrintAdapter;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The editor's state across activities, printing, and files it may not write. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    @Test
    public void aNewActivityBringsBackTabsWithTextUndoCursorAndMarks() throws Exception {
        File a = write(documents(), "a.txt", "alpha\n".getBytes("UTF-8"));
        TextEditorMainActivity act = start();
        type("draft");
        open(act, a);
        type("A-");
        editor().setSelection(4);
        controller.pause().stop().destroy();
        settle();

        TextEditorMainActivity again = Robolectric.buildActivity(TextEditorMainActivity.class).setup().get();
        settle();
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

    @Test
    public void printLaysOutTheTextsPagesAndWritesThemAsPdf() throws Exception {
        TextEditorMainActivity act = start();
        open(act, write(documents(), "long.txt", FileJobsTest.lines(120).getBytes("UTF-8")));
        menu(act, R.id.files, R.string.print);

        DocumentPrintAdapter adapter = new DocumentPrintAdapter(editor());
        PrintAttributes a4 = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("r", "r", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        adapter.onLayout(null, a4, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo i, boolean changed) {
                info[0] = i;
            }
        }, null);
        assertTrue(info[0].getPageCount() > 1);

        File pdf = new File(act.getCacheDir(), "out.pdf");
        PageRange[][] written = new PageRange[1][];
        try (ParcelFileDescriptor out = ParcelFileDescriptor.open(pdf,
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE)) {
            adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, out, new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteFinished(PageRange[] pages) {
                            written[0] = pages;
                        }
                    });
        }
        assertEquals(PageRange.ALL_PAGES, written[0][0]);
        assertEquals("%PDF", read(pdf, "US-ASCII").substring(0, 4));
    }
}
