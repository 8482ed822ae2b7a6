package com.melsavio.texteditor.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.melsavio.texteditor.R;
import com.melsavio.texteditor.prefs.PreferenceHelper;
import com.melsavio.texteditor.widget.TabManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Starts the editor, opens Help and picks a row, as the user does; gives the Intent the row started. */
final class HelpMenu {

    static TextEditorMainActivity startEditor() {
        // The tab manager and the preference helper are process singletons; each test starts the app anew.
        TabManager.instance = null;
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).putString("last_file_list", "");
        TextEditorMainActivity main = Robolectric.buildActivity(TextEditorMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return main;
    }

    static Intent pick(int label) {
        TextEditorMainActivity main = startEditor();
        main.findViewById(R.id.help).performClick();
        ListView list = main.menuController.popupWindow.getContentView().findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (main.getString(label).equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, 0);
            }
        }
        return shadowOf(main).getNextStartedActivity();
    }
}
