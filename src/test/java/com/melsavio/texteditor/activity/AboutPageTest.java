/*
 * Checks the about page: the app's name, version and icon, and a grid of the company's other apps
 * that leaves out this app's own entry and uses one or two columns by screen width. Each row's
 * button either opens the app's web page or, when the app is installed, launches it. Each click
 * records a statistics event. clickRow presses a row and returns its button label, and recorded
 * runs the two loopers until the event reaches the store's file.
 */
package com.melsavio.texteditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.aboutpage.R;
import com.melsavio.statistics.StatisticsManager;
import com.melsavio.update.BackgroundThread;
import com.melsavio.update.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AboutPageTest {
    @Rule
    public final ServerRule rule = new ServerRule();

    private AboutActivityV2 open() {
        // setup runs the page through create, start and resume so its views are filled.
        return Robolectric.buildActivity(AboutActivityV2.class, EditorUser.help(com.melsavio.texteditor.R.string.about))
                .setup().get();
    }

    /** The grid row's button, and the Intent and statistic its click gives. */
    private String clickRow(AboutActivityV2 a, int row, String expectedUrl) {
        GridView grid = a.findViewById(R.id.gridview_other_melsavio_app);
        // The row view is built straight from the adapter rather than taken from the grid.
        View item = grid.getAdapter().getView(row, null, grid);
        Button button = item.findViewById(R.id.button_in_gridview_item);
        String label = button.getText().toString();
        button.performClick();
        // Each row click is expected to start an ACTION_VIEW intent with the given URL.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(expectedUrl, started.getDataString());
        return label;
    }

    private String recorded(AboutActivityV2 a) {
        // Runs the main looper 11 seconds ahead, then idles the background thread so the store
        // writes its file before it is read.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        shadowOf(BackgroundThread.getInstance().getLooper()).idle();
        return StatisticsManager.selectStore(a, 1).read();
    }

    @Test
    public void pageShowsTheAppAndTheOtherAppsAndADownloadOpensItsUrl() {
        AboutActivityV2 a = open();
        assertEquals("Text Editor", ((TextView) a.findViewById(R.id.about_application_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) a.findViewById(R.id.about_text_version)).getText().toString());
        assertEquals(R.drawable.texteditor, shadowOf(((ImageView) a.findViewById(R.id.about_application_icon))
                .getDrawable()).getCreatedFromResId());

        // Browser, File Manager, Help Center: this app's own entry is left out.
        GridView grid = a.findViewById(R.id.gridview_other_melsavio_app);
        assertEquals(3, grid.getAdapter().getCount());
        // The default narrow screen gets one column.
        assertEquals(1, grid.getNumColumns());
        // Row 1 is File Manager, not installed here, so its button reads Download and opens its
        // web page.
        assertEquals("Download", clickRow(a, 1, "http://www.example.com/apps/filemanager/"));
        assertTrue(recorded(a).contains("ABOUT:DOWNLOAD:FILEMANAGER"));

        // The left button opens this app's own page.
        a.findViewById(R.id.about_btn_left).performClick();
        assertEquals("http://www.example.com/apps/texteditor/", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void anInstalledAppsRowOpensTheApp() {
        // Registers a launcher activity for the file manager package so the about page finds it
        // installed.
        ComponentName main = new ComponentName("com.melsavio.filemanager", "com.melsavio.filemanager.Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);

        AboutActivityV2 a = open();
        GridView grid = a.findViewById(R.id.gridview_other_melsavio_app);
        Button button = grid.getAdapter().getView(1, null, grid).findViewById(R.id.button_in_gridview_item);
        // An installed app's button shows the open label and starts its launcher activity.
        assertEquals(a.getString(R.string.open_other_app), button.getText().toString());
        button.performClick();
        assertEquals(main, shadowOf(a).getNextStartedActivity().getComponent());
    }

    @Test
    public void rowAfterTheRemovedEntryRecordsItsOwnEvent() {
        AboutActivityV2 a = open();
        // Row 2 comes after the removed own entry, and its event must still name HELP, so each row
        // keeps its own entry past the gap.
        assertEquals("Learn more", clickRow(a, 2, "http://www.example.com/apps/help/"));
        assertTrue(recorded(a).contains("ABOUT:RECOM:VIEW:HELP"));
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp")
    public void aWideScreenListsTheAppsInTwoColumns() {
        AboutActivityV2 a = open();
        // At 800dp wide the grid switches to two columns.
        assertEquals(2, ((GridView) a.findViewById(R.id.gridview_other_melsavio_app)).getNumColumns());
    }

    @Test
    public void withNoBrowserTheErrorToastShows() {
        AboutActivityV2 a = open();
        // With checkActivities on, starting an activity that nothing resolves throws, as happens
        // with no browser installed.
        shadowOf(a.getApplication()).checkActivities(true);
        a.findViewById(R.id.melsavio_url).performClick();
        // Both error messages are shown together, joined by a newline.
        assertEquals(a.getString(R.string.error_need_browser) + "\n" + a.getString(R.string.error_access_fail),
                ShadowToast.getTextOfLatestToast());
    }
}
