/*
 * Tests that files in different charsets and line breaks open, change and save correctly, driven
 * through the EditorUser helpers. Each test writes raw bytes into an emptied Documents folder and
 * then starts a fresh editor. It opens each file through Files, Open and the browser, and checks
 * the editor's text, the charset shown in the status bar, the tab's modified mark and the line
 * break the editor reports. Every helper that opens a menu or answers a dialog ends by settling,
 * so a load or save has finished before the next assertion reads the result.
 */
package com.melsavio.texteditor.activity;

import static com.melsavio.texteditor.activity.EditorUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melsavio.texteditor.R;
import com.melsavio.update.ServerRule;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Charsets and line breaks: found on open, changed from the More menu, written by Save. */
@RunWith(RobolectricTestRunner.class)
public class CharsetJobsTest {
    /**
     * Wraps each test; start() also waits on its settle before the editor's singletons are
     * dropped.
     */
    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void eachFileOpensInItsCharsetNamedInTheStatusBar() throws Exception {
        File docs = documents();
        // Built from escapes and only compared after a round trip through GBK bytes, so the check
        // is that decoding gives back exactly the same characters.
        String chinese = "\u4e2d\u6587\u7f16\u7801\u7684\u6587\u672c\u6587\u4ef6\uff0c\u8fd9\u662f\u4e00\u4e2a"
                + "\u6d4b\u8bd5\u3002\u6211\u4eec\u5e0c\u671b\u7f16\u8f91\u5668\u80fd\u591f\u6b63\u786e\u5730"
                + "\u8bc6\u522b\u5b83\u7684\u5b57\u7b26\u96c6\u3002\n";
        // No byte order mark and some non-ASCII Latin letters, so only UTF-8 decodes the bytes as
        // written.
        File utf8 = write(docs, "utf8.txt", "gr\u00fc\u00dfe \u00e0 tous\n".getBytes("UTF-8"));
        // The leading U+FEFF becomes the bytes FF FE in UTF-16LE; the editor keeps it as the first
        // character of its text (checked below) and names UTF-16LE.
        File utf16 = write(docs, "utf16.txt", "\ufeffgr\u00fc\u00dfe\n".getBytes("UTF-16LE"));
        // Written as GBK but expected to show as GB18030, which decodes every GBK byte sequence to
        // the same characters.
        File gbk = write(docs, "gbk.txt", chinese.getBytes("GBK"));
        // Pure ASCII bytes in HZ form; the expected result is this same string, unchanged.
        String hz = "HZ: ~{<:Ky2;S{#,NpJ)l6HK!#~} ~{<:Ky2;S{#,NpJ)l6HK!#~}\n";
        File hzFile = write(docs, "hz.txt", hz.getBytes("US-ASCII"));
        // Started after every file exists; each open below lists Documents afresh in the browser.
        TextEditorMainActivity act = start();

        open(act, utf8);
        assertEquals("gr\u00fc\u00dfe \u00e0 tous\n", editor().getText().toString());
        assertEquals("UTF-8", status(act));
        open(act, utf16);
        assertEquals("\ufeffgr\u00fc\u00dfe\n", editor().getText().toString());
        assertEquals("UTF-16LE", status(act));
        open(act, gbk);
        assertEquals(chinese, editor().getText().toString());
        assertEquals("GB18030", status(act));
        // HZ-GB-2312, which the platform lacks, is read as the ASCII it is written in
        open(act, hzFile);
        assertEquals(hz, editor().getText().toString());
        assertEquals("UTF-8", status(act));
    }

    /**
     * Editing a file and then choosing a new charset first asks for confirmation, then reloads the
     * file and drops the typed edit.
     */
    @Test
    public void changeCharsetAsksFirstForAnEditedFileThenReloadsIt() throws Exception {
        File docs = documents();
        // CRLF breaks behind a BOM, so the reload below also shows how line breaks are turned into
        // the editor's text.
        File file = write(docs, "crlf16.txt", "\ufeffab\r\ncd\r\n".getBytes("UTF-16LE"));
        TextEditorMainActivity act = start();
        open(act, file);
        // The typed edit marks the tab, which is what makes the charset change ask before
        // reloading.
        type("x");

        menu(act, R.id.more, R.string.change_charset);
        EncodingBar bar = act.titleEncodeBar;
        assertEquals(View.VISIBLE, bar.titleView.getVisibility());
        assertEquals("UTF-16LE", bar.currentEncode.getText().toString());
        // Opens the charset popup; the row index is the position of "UTF-16" in the bar's own
        // encodings list, which the rows follow.
        bar.encodingSpinner.performClick();
        ListView rows = (ListView) bar.popupWindow.getContentView().findViewById(R.id.list);
        rows.performItemClick(null, bar.encodings.indexOf("UTF-16"), 0);
        bar.titleView.findViewById(R.id.encode_ok).performClick();
        settle();
        assertEquals(act.getString(R.string.charset_dlg_msg),
                dialogText(R.id.common_txt_content));
        // The right button confirms: the reload drops "x", shows each CRLF as a bare \n and clears
        // the tab's mark.
        tap(R.id.btn_right);

        assertEquals("\ufeffab\ncd\n", editor().getText().toString());
        assertFalse(marked(act, "crlf16.txt"));
        // 2 is the value the editor reports for this CRLF file after the reload.
        assertEquals(2, editor().getLineBreak());
    }

    @Test
    public void lineBreakIsFoundShownAndWrittenBySave() throws Exception {
        File docs = documents();
        File cr = write(docs, "cr.txt", "a\rb\r".getBytes("UTF-8"));
        File lf = write(docs, "lf.txt", "a\nb\n".getBytes("UTF-8"));
        File crlf = write(docs, "crlf.txt", "a\r\nb\r\n".getBytes("UTF-8"));
        TextEditorMainActivity act = start();
        LineBreakBar bar = act.titleLineBreakBar;
        String[] shown = new String[3];
        File[] files = {cr, lf, crlf};
        // For each file, the More menu's change-line-break row shows the bar, whose spinner text
        // is the break found on open: CR gives MAC, LF gives UNIX, CRLF gives WINDOWS.
        for (int i = 0; i < 3; i++) {
            open(act, files[i]);
            menu(act, R.id.more, R.string.change_linebreak);
            shown[i] = bar.spinner.getText().toString();
        }
        assertEquals("MAC UNIX WINDOWS", String.join(" ", shown));

        // The bar now belongs to crlf.txt, the file opened last; row 1 is the choice that Save
        // turns into LF breaks below.
        bar.spinner.performClick();
        ListView rows = (ListView) bar.popup.getContentView().findViewById(R.id.list);
        rows.performItemClick(null, 1, 0);
        bar.barView.findViewById(R.id.linebreak_ok).performClick();
        settle();
        // Changing the break marks the tab as edited even though no text changed.
        assertTrue(marked(act, "crlf.txt"));
        menu(act, R.id.files, R.string.save);
        assertEquals("a\nb\n", read(crlf, "UTF-8"));
    }
}
