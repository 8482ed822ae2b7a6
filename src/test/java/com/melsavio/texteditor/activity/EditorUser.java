package com.melsavio.texteditor.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melsavio.texteditor.R;
import com.melsavio.texteditor.db.TextEditorDatabase;
import com.melsavio.texteditor.prefs.PreferenceHelper;
import com.melsavio.texteditor.util.FileUtils;
import com.melsavio.texteditor.widget.MelsaVioEditText;
import com.melsavio.texteditor.widget.TabManager;
import com.melsavio.update.ServerRule;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** What a user does with the editor: start it, pick menu rows, press keys, answer its dialogs and its file browser. */
final class EditorUser {
    private EditorUser() {
    }

    /** A frame's pre-draw pass (it scrolls the cursor into view); legacy graphics run none after a mere invalidate. */
    static void frame() {
        TextEditorMainActivity.tabHosts.getViewTreeObserver().dispatchOnPreDraw();
    }

    private static final AtomicInteger running = new AtomicInteger();
    private static final ExecutorService pool = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "editor-background");
        t.setDaemon(true);
        return t;
    });

    /** Runs the app's background tasks (loads, searches, saves) one after another, as AsyncTask does, counting them. */
    private static final Executor background = r -> {
        running.incrementAndGet();
        pool.execute(() -> {
            try {
                r.run();
            } finally {
                running.decrementAndGet();
            }
        });
    };

    /** Waits for the background tasks started so far. */
    static void waitForBackground() throws InterruptedException {
        for (int i = 0; i < 2000 && running.get() > 0; i++) {
            Thread.sleep(5);
        }
    }

    /** Lets handlers, frames, background loads and searches finish. */
    static void settle() {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            frame();
            try {
                waitForBackground();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs what is due, letting no time pass, until the condition holds. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            waitForBackground();
            Thread.sleep(5);
        }
    }

    static ActivityController<TextEditorMainActivity> controller;

    static TextEditorMainActivity start() {
        return start((Intent) null);
    }

    static TextEditorMainActivity start(File file) {
        return start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
    }

    /** Starts the editor as a new process would (its singletons outlive a test). */
    static TextEditorMainActivity start(Intent intent) {
        // what an earlier start left running ends before its singletons are dropped, as it would with its process
        try {
            waitForBackground();
            ServerRule.settle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ShadowPausedAsyncTask.overrideExecutor(background);
        TabManager.instance = null;
        ReflectionHelpers.setStaticField(PreferenceHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(TextEditorDatabase.class, "instance", null);
        controller = Robolectric.buildActivity(TextEditorMainActivity.class, intent).setup();
        settle();
        return controller.get();
    }

    /** Starts the editor, picks the row of its Help menu and gives the Intent that row started. */
    static Intent help(int label) {
        TextEditorMainActivity a = start();
        menu(a, R.id.help, label);
        return shadowOf(a).getNextStartedActivity();
    }

    static MelsaVioEditText editor() {
        return TextEditorMainActivity.tabHosts.getCurrentEditor();
    }

    static String text() {
        return editor().getText().toString();
    }

    /** "line 1".."line count", a line each. */
    static String lines(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            sb.append("line ").append(i).append('\n');
        }
        return sb.toString();
    }

    /** big.txt of "line 1".."line 6000": a file of several blocks. */
    static File big(File dir) throws Exception {
        return write(new File(dir, "big.txt"), lines(6000));
    }

    /** Documents on the app's storage, emptied for each test. */
    static File documents() {
        File dir = new File(FileBrowser.documentsPath);
        FileUtils.deleteFolder(dir.getPath());
        dir.mkdirs();
        return dir;
    }

    static File write(File dir, String name, byte[] bytes) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    static File write(File file, String text) throws Exception {
        return write(file.getParentFile(), file.getName(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File file, String charset) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), charset);
    }

    static String read(File file) throws Exception {
        return read(file, "UTF-8");
    }

    static ListView menuList(TextEditorMainActivity a) {
        return (ListView) a.menuController.popupWindow.getContentView().findViewById(R.id.list);
    }

    /** Index of the row with that label in the open menu. */
    static int row(TextEditorMainActivity a, int labelId) {
        ListView list = menuList(a);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (a.getString(labelId).equals(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("no menu row " + a.getString(labelId));
    }

    /** Opens the title-bar menu and clicks the row with that label. */
    static void menu(TextEditorMainActivity a, int titleId, int labelId) {
        a.findViewById(titleId).performClick();
        ListView list = menuList(a);
        int i = row(a, labelId);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        settle();
    }

    /** Opens the title-bar menu and flips the switch of the row with that label. */
    static void toggle(TextEditorMainActivity a, int titleId, int labelId) {
        a.findViewById(titleId).performClick();
        ListView list = menuList(a);
        list.getAdapter().getView(row(a, labelId), null, list).findViewById(R.id.switch_btn).performClick();
        a.menuController.popupWindow.dismiss();
        settle();
    }

    /** A key press on the focused view through the platform's stages: pre-IME, shortcut, then the window. */
    static void press(TextEditorMainActivity a, int keyCode, int meta) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent ev = new KeyEvent(now, now, action, keyCode, 0, meta);
            View decor = a.getWindow().getDecorView();
            if (!decor.dispatchKeyEventPreIme(ev)
                    && !(action == KeyEvent.ACTION_DOWN && ev.isCtrlPressed() && a.dispatchKeyShortcutEvent(ev))) {
                a.dispatchKeyEvent(ev);
            }
        }
    }

    /** A key press and what it sets going at once. */
    static void key(TextEditorMainActivity a, int keyCode, int meta) {
        press(a, keyCode, meta);
        shadowOf(Looper.getMainLooper()).idle();
        frame();
    }

    static void ctrl(TextEditorMainActivity a, int keyCode) {
        key(a, keyCode, KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON);
        settle();
    }

    static String clip(Context c) {
        ClipboardManager cm = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).coerceToText(c).toString();
    }

    /** Ctrl+A, Ctrl+C in the editor: the clipboard then holds every block. */
    static String copyAll(TextEditorMainActivity a) {
        editor().requestFocus();
        ctrl(a, KeyEvent.KEYCODE_A);
        ctrl(a, KeyEvent.KEYCODE_C);
        return clip(a);
    }

    /** The file browser the editor just asked for, started with its request. */
    static FileBrowser browser(TextEditorMainActivity a) {
        Intent request = shadowOf(a).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FileBrowser.class, request).setup().get();
    }

    /** Hands what the browser finished with back to the editor. */
    static void answer(TextEditorMainActivity a, FileBrowser b) {
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(request, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
        settle();
    }

    /** Opens a file of Documents as Files, Open and a tap on it in the browser do. */
    static void open(TextEditorMainActivity a, File file) {
        menu(a, R.id.files, R.string.open);
        FileBrowser b = browser(a);
        tapFile(b, file.getName());
        answer(a, b);
    }

    static void tapFile(FileBrowser b, String name) {
        assertTrue(name, names(b).contains(name));
        b.getListView().performItemClick(null, names(b).indexOf(name), 0);
    }

    static List<String> names(FileBrowser b) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < b.getListView().getAdapter().getCount(); i++) {
            names.add(((FileItem) b.getListView().getAdapter().getItem(i)).file.getName());
        }
        return names;
    }

    static List<String> tabTitles(TextEditorMainActivity a) {
        List<String> titles = new ArrayList<>();
        ViewGroup tabs = (ViewGroup) a.findViewById(R.id.tabWidgets);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i).findViewById(R.id.tabbar_item_title)).getText().toString());
        }
        return titles;
    }

    private static View tab(TextEditorMainActivity a, String title) {
        ViewGroup tabs = (ViewGroup) a.findViewById(R.id.tabWidgets);
        return tabs.getChildAt(tabTitles(a).indexOf(title));
    }

    /** Whether the tab shows its modified mark. */
    static boolean marked(TextEditorMainActivity a, String title) {
        return tab(a, title).findViewById(R.id.tabbar_item_title_ch).getVisibility() == View.VISIBLE;
    }

    static void tapTab(TextEditorMainActivity a, String title) {
        tab(a, title).performClick();
        settle();
    }

    /** Taps a button of the dialog shown last. */
    static void tap(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        settle();
    }

    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    static void type(String text) {
        MelsaVioEditText e = editor();
        e.getText().insert(e.getSelectionStart(), text);
        settle();
    }

    static String status(TextEditorMainActivity a) {
        return ((TextView) a.findViewById(R.id.bottom_coding_text)).getText().toString();
    }
}
