/*
 * Checks the crash path end to end. The default uncaught-exception handler writes a text log and
 * starts CrashDetectedActivity. The crash screen starts CrashUploadService, and the service packs
 * the log and sends it to a local ApiServer, keeping a packed file on disk while the server is
 * down. setUp clears the handler's singleton and the static flags between tests. exitStatus turns
 * each System.exit into a returned status so the JVM running the tests keeps going.
 */
package com.melsavio.statistics.crashhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import com.melsavio.statistics.R;
import com.melsavio.stub.ApiServer;
import com.melsavio.update.ServerRule;
import com.melsavio.utils.file.FileUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The handler is one per process and keeps the first application; each test has a new one.
        Field instance = CrashHandler.class.getDeclaredField("instance");
        // The field is private, so reflection must open it before it can be set to null.
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // onCreate runs again on the same application once the singleton is cleared, so the
        // handler is set up anew for this test.
        app.onCreate();
        // Static flags outlive a test, so they are reset before each one.
        CrashDetectedActivity.activeCount = 0;
        CrashUploadService.isUploading = false;
    }

    @Test
    public void uncaughtExceptionWritesLogAndStartsCrashScreen() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The handler ends the process with status 1 after starting the crash screen; exitStatus
        // catches that exit.
        assertEquals(1, exitStatus(() -> handler.uncaughtException(Thread.currentThread(),
                new IllegalStateException("disk on fire"))));

        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashDetectedActivity.class.getName(), screen.getComponent().getClassName());
        assertTrue(screen.hasExtra("extra_crash_log_is_main_progress"));
        // The log path arrives as an extra. The file lies in the crash dir, and its name ends in
        // digits, underscores and hyphens.
        File log = new File(screen.getStringExtra("extra_crash_log_file_path"));
        assertEquals(CrashStorage.getCrashDir(app), log.getParent());
        assertTrue(log.getName().matches("crash_text_[0-9_-]+\\.log"));
        String text = FileUtils.readString(log);
        // The trace starts with the exception and its first frame in this class, where it was
        // made.
        assertTrue(text.contains("java.lang.IllegalStateException: disk on fire\n\tat " + getClass().getName()));
        assertTrue(text.contains("version: 1.0\n"));
        assertTrue(text.contains(Build.MODEL));
    }

    @Test
    public void crashScreenUploadsLogAndKeepsItWhileServerIsDown() throws Exception {
        // The resource holds the placeholder, so CrashUtils packs with its built-in key.
        ApiServer server = new ApiServer(tmp.newFolder(), app.getString(R.string.api_key),
                app.getString(R.string.api_aes_key)).setCrashKey("YOUR_32_CHAR_AES_KEY_PLACEHOLDER");
        // Starting and then stopping the server yields a port it can restart on, and the app is
        // pointed at that address while nothing listens.
        int port = server.start();
        server.stop();
        ServerRule.pointAppAt(server);
        // saveCrashLog returns the path of the text log it wrote.
        String log = CrashUtils.saveCrashLog(app, new IllegalStateException("lost"), "error");
        String text = FileUtils.readString(new File(log));
        File dir = new File(log).getParentFile();

        Intent intent = new Intent(app, CrashDetectedActivity.class)
                .putExtra("extra_crash_log_file_path", log)
                .putExtra("extra_crash_log_is_main_progress", true);
        CrashDetectedActivity screen = Robolectric.buildActivity(CrashDetectedActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.crash_detected_app_stopped),
                ((TextView) screen.findViewById(R.id.crash_detected_message)).getText().toString());
        // Opening the crash screen with a log starts the upload service, and the captured intent
        // is reused to build it.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(CrashUploadService.class.getName(), start.getComponent().getClassName());
        ServiceController<CrashUploadService> service = Robolectric.buildService(CrashUploadService.class, start).create();

        // The first run happens with the server down. The text log is replaced by one packed
        // crash_binary_ file kept for a later try, and the server stores nothing.
        service.startCommand(0, 1);
        awaitUpload();
        String[] left = dir.list();
        assertEquals(1, left.length);
        assertTrue(left[0].startsWith("crash_binary_"));
        assertEquals(Collections.emptyList(), server.stored("crash"));

        // Restarting on the same port matters, since the app was pointed at that address.
        server.start(port);
        try {
            service.startCommand(0, 2);
            awaitUpload();
        } finally {
            server.stop();
        }
        // Once the send succeeds, the packed file is deleted and the server holds exactly the
        // original log text.
        assertEquals(0, dir.list().length);
        assertEquals(Arrays.asList(text), server.stored("crash"));
    }

    @Test
    public void closingCrashScreenWithNoUploadEndsCrashProcess() {
        // Not the main process and no log path, so closing the screen leaves nothing to upload.
        Intent intent = new Intent(app, CrashDetectedActivity.class)
                .putExtra("extra_crash_log_is_main_progress", false);
        ActivityController<CrashDetectedActivity> screen = Robolectric.buildActivity(CrashDetectedActivity.class, intent).setup();
        screen.get().findViewById(R.id.crash_detected_close).performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();

        // The process end is queued on the main looper; idling two seconds runs it, and status 1
        // is expected.
        assertEquals(1, exitStatus(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))));
    }

    /**
     * Polls every 20 ms, idling the main looper so work the service queues there can run, until
     * isUploading clears or 20 seconds pass.
     */
    private static void awaitUpload() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (CrashUploadService.isUploading && System.currentTimeMillis() < end);
    }

    /** Runs the action up to System.exit and returns the status it exits with (-1: none). */
    @SuppressWarnings("removal")
    private static int exitStatus(Runnable action) {
        // An array lets the anonymous class store the code.
        final int[] status = {-1};
        // Every permission check passes so the action runs as usual; only checkExit interferes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing is what stops System.exit; the code is saved first.
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // the exit, stopped
        } finally {
            // Removed in finally, so later code runs without the manager even when the action does
            // not exit.
            System.setSecurityManager(null);
        }
        return status[0];
    }
}
