/*
 * Checks the statistics upload at editor start. An event is recorded into a StatsStore and flushed
 * to its file, then sent to the server's track endpoint together with the app version and device
 * info. The tests check that the store is emptied only after a successful send, that a failed send
 * keeps the events and records no upload time, and that a manager reporting the system package
 * still uploads from the file store.
 */
package com.melsavio.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;

import com.melsavio.texteditor.activity.TextEditorMainActivity;
import com.melsavio.update.BackgroundThread;
import com.melsavio.update.ServerRule;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsUploadTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /** Records an event the way the about page does and lets the store flush it to its file. */
    private StatsStore recordClick() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StatsStore store = StatisticsManager.selectStore(app, 1);
        store.record("ABOUT:DOWNLOAD:BROWSER", "", "");
        // Advances the background thread's clock by 11 seconds so the store's delayed write to its
        // file runs.
        shadowOf(BackgroundThread.getInstance().getLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(store.read().contains("ABOUT:DOWNLOAD:BROWSER"));
        return store;
    }

    @Test
    public void startUploadsTheEventsWithTheDeviceInfo() throws Exception {
        StatsStore store = recordClick();
        ServerRule.startEditor();
        // The upload runs off the main looper, so the test polls until the server has stored a
        // track request.
        ServerRule.waitFor(() -> !rule.server.stored("track").isEmpty());
        JSONObject sent = new JSONObject(rule.server.stored("track").get(0));
        assertEquals("ABOUT:DOWNLOAD:BROWSER", sent.getJSONArray("actions").getJSONObject(0).getString("e_c"));
        // Version code 1 is the test app's own.
        assertEquals(1, sent.getInt("version_code"));
        // device_info carries the screen resolution among its fields.
        assertTrue(sent.getJSONObject("device_info").has("resolution"));
        ServerRule.settle();
        // The store is emptied after the successful upload, so the same events are not sent twice.
        assertEquals("", store.read());
    }

    @Test
    public void failedUploadKeepsTheEvents() throws Exception {
        StatsStore store = recordClick();
        rule.server.stop();
        ServerRule.startEditor();
        ServerRule.settle();
        List<String> none = rule.server.stored("track");
        assertTrue(none.isEmpty());
        assertTrue(store.read().contains("ABOUT:DOWNLOAD:BROWSER"));
        // A negative last time means no successful upload was recorded.
        assertTrue(StatisticsManager.getInstance(RuntimeEnvironment.getApplication()).getStore().getLastTime() < 0);
    }

    @Test
    public void theSystemProcessWithoutTheProviderUploadsFromTheFileStore() throws Exception {
        StatsStore store = recordClick();
        // The system process names its package "android"; no statistics provider is installed here.
        StatisticsManager.getInstance(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "android";
            }
        });
        // The activity is built directly, and the waits below cover the upload it starts.
        Robolectric.buildActivity(TextEditorMainActivity.class).setup();
        ServerRule.waitFor(() -> !rule.server.stored("track").isEmpty());
        ServerRule.settle();
        assertEquals("", store.read());
    }
}
