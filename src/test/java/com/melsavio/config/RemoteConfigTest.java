/*
 * Checks how ConfigManager refreshes remote entries at editor start. It asks the server at most
 * once per eight hours, measured from a last-update time it writes to a file. It stores each entry
 * as a file named after the entry and its version, replacing the older version. It skips entries
 * the client already holds at that version. The tests move the last-update time back by nine hours
 * to force a new request.
 */
package com.melsavio.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melsavio.update.ServerRule;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Serves one promote_info entry at the given version. Its value is itself a JSON string, hence
     * the double escaping, and its img points at a file on the same server.
     */
    private void serve(int version) throws Exception {
        rule.write("config.json", "[{\"name\":\"promote_info\",\"version\":" + version + ",\"value\":"
                + "\"{\\\"enable\\\":true,\\\"link\\\":\\\"http://example.org/\\\",\\\"img\\\":\\\""
                + rule.server.baseUrl() + "/files/b.png\\\"}\"}]");
    }

    private File stored(int version) {
        // The version in the name shows which server response was applied.
        return new File(ConfigManager.storageDir + "promote_info_#_" + version + ".config");
    }

    private long lastUpdate() throws Exception {
        // The last refresh time is stored as plain text milliseconds.
        return Long.parseLong(new String(Files.readAllBytes(new File(ConfigManager.lastUpdateFile).toPath())));
    }

    @Test
    public void aSecondStartWithinEightHoursDoesNotAsk() throws Exception {
        serve(3);
        ServerRule.startEditor();
        ServerRule.settle();
        serve(4);
        ServerRule.startEditor();
        ServerRule.settle();
        // The second start came within eight hours, so version 4 was never fetched.
        assertTrue(stored(3).exists());
        assertFalse(stored(4).exists());
        // Nine hours later it asks again, and the newer entry replaces the old one.
        ConfigManager.getInstance().writeLastUpdate(System.currentTimeMillis() - 9 * 3600 * 1000L);
        ServerRule.startEditor();
        ServerRule.settle();
        assertTrue(stored(4).exists());
        assertFalse(stored(3).exists());
    }

    @Test
    public void anEntryTheClientHasAtThatVersionIsNotSentAgain() throws Exception {
        serve(3);
        ServerRule.startEditor();
        ServerRule.settle();
        // An old modification time would change if the next refresh rewrote the file.
        stored(3).setLastModified(1000);
        // Nine hours back puts the last update past the eight-hour interval, so the next start
        // asks the server.
        long before = System.currentTimeMillis() - 9 * 3600 * 1000L;
        ConfigManager.getInstance().writeLastUpdate(before);
        ServerRule.startEditor();
        ServerRule.settle();
        // The server was asked (the time moved on) but sent nothing: the file was not rewritten.
        assertTrue(lastUpdate() > before);
        assertEquals(1000, stored(3).lastModified());
    }

    @Test
    public void anEntryWithAnEmptyVersionLeavesLaterRefreshesToRun() throws Exception {
        // An entry with an empty version, after which no refresh time is recorded and the
        // eight-hour wait does not begin.
        rule.write("config.json", "[{\"name\":\"promote_info\",\"version\":\"\",\"value\":\"{}\"}]");
        ServerRule.startEditor();
        ServerRule.settle();
        serve(4);
        // No update was recorded, so the screen coming on asks again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ServerRule.settle();
        // The screen-on refresh ran only because no refresh time was on record.
        assertTrue(stored(4).exists());
    }
}
