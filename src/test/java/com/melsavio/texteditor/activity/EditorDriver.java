package com.melsavio.texteditor.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Works the editor as its user does: menus, the file browser's answer, dialog buttons. */
final class EditorDriver {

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

    static String read(File file, String charset) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), charset);
    }

    static ActivityController<TextEditorMainActivity> controller;

    static TextEditorMainActivity start() {
        return start(null);
    }

    static TextEditorMainActivity start(Intent intent) {
        // Background work runs as it is queued, its results on the main looper as Android posts them
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A new process: no singleton is left from the test before
        TabManager.instance = null;
        ReflectionHelpers.setStaticField(PreferenceHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(TextEditorDatabase.class, "instance", null);
        controller = Robolectric.buildActivity(TextEditorMainActivity.class, intent).setup();
        settle();
        return controller.get();
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    static MelsaVioEditText editor() {
        return TextEditorMainActivity.tabHosts.getCurrentEditor();
    }

    /** Taps a title (Files, More...) and the row with the given label in its popup. */
    static void menu(TextEditorMainActivity a, int title, int label) {
        a.findViewById(title).performClick();
        ListView list = (ListView) a.menuController.popupWindow.getContentView().findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (a.getString(label).equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, 0);
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + a.getString(label));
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
