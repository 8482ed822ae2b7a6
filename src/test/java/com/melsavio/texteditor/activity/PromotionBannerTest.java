/*
 * Drives the editor's start-up splash banner under Robolectric against the rule's server. Each
 * test goes through secondStart, which puts a PNG and a versioned config entry on that server. It
 * then starts the editor once so it fetches both, waits for the stored config and the finished
 * download, and starts the editor again to get an activity that reads the stored banner. The tests
 * then step the main looper's clock or click splash views to check the countdown, the close
 * button, the banner tap and the disabled case.
 */
package com.melsavio.texteditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melsavio.texteditor.R;
import com.melsavio.texteditor.prefs.PreferenceHelper;
import com.melsavio.update.ServerRule;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PromotionBannerTest {
    /**
     * Holds the server fixture whose data folder, write method and base URL secondStart uses to
     * publish the banner.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /** The server offers the banner; the first start fetches it, the second one is returned. */
    private TextEditorMainActivity secondStart(boolean enable) throws Exception {
        // An 8 by 4 ARGB bitmap compressed to PNG at quality 100 gives the server a real image at
        // files/b.png, the path the entry's img field points to.
        try (FileOutputStream out = new FileOutputStream(new File(rule.data, "files/b.png"))) {
            Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The entry's value is itself a JSON string inside the outer JSON array, so its quotes are
        // escaped twice, once for Java and once for the outer JSON; it carries version 3, the
        // enable flag, the link and the image URL on the rule's server.
        rule.write("config.json", "[{\"name\":\"promote_info\",\"version\":3,\"value\":"
                + "\"{\\\"enable\\\":" + enable + ",\\\"link\\\":\\\"http://example.org/app\\\",\\\"img\\\":\\\""
                + rule.server.baseUrl() + "/files/b.png\\\"}\"}]");
        ServerRule.startEditor();
        // The config task writes the entry before its listener starts the download: wait for the task first
        ServerRule.settle();
        // The file name the test waits for joins the entry's name, promote_info, with its version,
        // 3.
        final File config = new File(RuntimeEnvironment.getApplication().getFilesDir(), "promote_info_#_3.config");
        // Neither condition is enough alone: the config file can exist while the image is still
        // downloading, and downloadTask is also null before any download has begun.
        ServerRule.waitFor(() -> config.exists() && BannerInfo.downloadTask == null);
        // This second start finds the banner already stored, so its activity is the one the tests
        // inspect.
        return ServerRule.startEditor();
    }

    @Test
    public void countdownFromFiveClosesTheSplash() throws Exception {
        TextEditorMainActivity activity = secondStart(true);
        assertEquals(View.VISIBLE, activity.splashLayout.getVisibility());
        assertEquals("5", ((TextView) activity.findViewById(R.id.splash_countdown)).getText().toString());
        // Four one-second steps of the main looper's clock take the counter from 5 down to 1 while
        // the splash stays up.
        for (int second = 1; second <= 4; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(View.VISIBLE, activity.splashLayout.getVisibility());
        assertEquals("1", ((TextView) activity.findViewById(R.id.splash_countdown)).getText().toString());
        // The fifth second ends the countdown, which hides the splash and shows the editor layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.splashLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.mainLayout.getVisibility());
    }

    @Test
    public void closeButtonClosesAtOnce() throws Exception {
        TextEditorMainActivity activity = secondStart(true);
        activity.findViewById(R.id.splash_close).performClick();
        assertEquals(View.GONE, activity.splashLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.mainLayout.getVisibility());
    }

    @Test
    public void tapOpensTheLinkWithRefAndRecordsTheClick() throws Exception {
        TextEditorMainActivity activity = secondStart(true);
        activity.findViewById(R.id.splash_banner).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The tap appends ref with the app's package to the configured link, and stores a click
        // flag keyed by the banner's version, here 3.
        assertEquals("http://example.org/app?ref=com.melsavio.texteditor", opened.getDataString());
        assertTrue(PreferenceHelper.getInstance(activity).getBoolean("CLICK:BANNER:VERSION3"));
        assertEquals(View.GONE, activity.splashLayout.getVisibility());
        // the splash's portrait lock ends, as it does on the other ways out
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());
    }

    @Test
    public void disabledBannerShowsTheEditorAtOnce() throws Exception {
        TextEditorMainActivity activity = secondStart(false);
        // With enable false, the second start shows no splash at all, so there is no countdown to
        // wait out.
        assertEquals(View.GONE, activity.splashLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.mainLayout.getVisibility());
    }
}
