package com.melsavio.texteditor.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.melsavio.texteditor.R;
import com.melsavio.texteditor.prefs.PreferenceHelper;
import com.melsavio.texteditor.widget.MelsaVioEditText;
import com.melsavio.texteditor.widget.TabManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** What a user does with the editor: start it, pick menu rows, press keys. */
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

    /** Starts the editor anew (its singletons outlive a test), opening file when given. */
    static TextEditorMainActivity start(File file) {
        ShadowPausedAsyncTask.overrideExecutor(background);
        TabManager.instance = null;
        ReflectionHelpers.setStaticField(PreferenceHelper.class, "instance", null);
        Intent intent = file == null ? null : new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        TextEditorMainActivity a = Robolectric.buildActivity(TextEditorMainActivity.class, intent).setup().get();
        settle();
        return a;
    }

    static MelsaVioEditText editor() {
        return TextEditorMainActivity.tabHosts.getCurrentEditor();
    }

    static String text() {
        return editor().getText().toString();
    }

    /** "line 1".."line 6000": a file of several blocks. */
    static File big(File dir) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 6000; i++) {
            sb.append("line ").append(i).append('\n');
        }
        return write(new File(dir, "big.txt"), sb.toString());
    }

    static File write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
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
}
