package com.melsavio.update;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.melsavio.stub.ApiServer;
import com.melsavio.texteditor.R;
import com.melsavio.texteditor.activity.TextEditorMainActivity;
import com.melsavio.texteditor.widget.TabManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the server stand-in on a free port of 127.0.0.1 for one test, points the app's SdkConfig at
 * it; startEditor starts the editor with the process-wide singletons a previous start left behind
 * cleared.
 */
public final class ServerRule extends ExternalResource {
    public File data;
    public ApiServer server;

    @Override
    protected void before() throws Throwable {
        Context app = RuntimeEnvironment.getApplication();
        data = Files.createTempDirectory("server").toFile();
        new File(data, "files").mkdirs();
        server = new ApiServer(data, app.getString(R.string.api_key), app.getString(R.string.api_aes_key));
        server.start();
        pointAppAt(server);
        newProcess();
    }

    /** Points the app's SdkConfig at a server stand-in on this machine, with the keys of res/values/settings.xml. */
    public static void pointAppAt(ApiServer server) {
        Context app = RuntimeEnvironment.getApplication();
        SdkConfigBuilder config = SdkConfig.builder(app);
        config.baseUrl = server.baseUrl();
        config.apiKey = app.getString(R.string.api_key);
        config.aesKey = app.getString(R.string.api_aes_key);
        config.build();
    }

    /** Starts the editor as a fresh process of the app would: its process-wide singletons are new. */
    public static TextEditorMainActivity startEditor() throws Exception {
        newProcess();
        return Robolectric.buildActivity(TextEditorMainActivity.class).setup().get();
    }

    private static void newProcess() throws Exception {
        // what an earlier start left on the background thread ends first, as it would with its process
        settle();
        Context app = RuntimeEnvironment.getApplication();
        String dir = app.getFilesDir().getAbsolutePath() + File.separator;
        com.melsavio.config.ConfigManager.storageDir = dir;
        com.melsavio.config.ConfigManager.lastUpdateFile = dir + "last_update_time.config";
        com.melsavio.config.ConfigManager.keyList.clear();
        reset("com.melsavio.config.ConfigManager", "instance");
        reset("com.melsavio.statistics.StatisticsManager", "instance");
        reset("com.melsavio.statistics.StatisticsManager", "fileStore");
        reset("com.melsavio.appupdate.AppUpdater", "instance");
        reset("com.melsavio.texteditor.activity.BannerInfo", "downloadTask");
        reset("com.melsavio.texteditor.prefs.PreferenceHelper", "instance");
        reset("com.melsavio.texteditor.db.TextEditorDatabase", "instance");
        TabManager.instance = null;
    }

    @Override
    protected void after() {
        // what the test left on the background thread ends while its app is still there
        try {
            settle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        server.stop();
    }

    public void write(String name, String text) throws Exception {
        File f = new File(data, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Lets what the background thread was given finish, then runs the main looper. */
    public static void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        BackgroundThread.getHandler().post(done::countDown);
        done.await(10, java.util.concurrent.TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void reset(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
