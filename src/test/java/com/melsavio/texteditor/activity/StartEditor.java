package com.melsavio.texteditor.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.melsavio.stub.ApiServer;
import com.melsavio.texteditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the editor the way Android would (created and resumed under Robolectric), opening the
 * file named by -Dfile when given, and saves a picture of the screen to target/editor.png. The
 * server stand-in runs meanwhile on the address of res/values/settings.xml, its data in target/server.
 * A start, not a test: mvn -q test -Dtest=StartEditor -Dsurefire.failIfNoSpecifiedTests=false [-Dfile=/path]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h600dp")
public class StartEditor {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ApiServer server = new ApiServer(new File("target/server"), app.getString(R.string.api_key),
                app.getString(R.string.api_aes_key));
        server.start(Uri.parse(app.getString(R.string.api_base_url)).getPort());
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String path = System.getProperty("file");
        if (path != null && !path.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(path).getAbsoluteFile()));
        }
        TextEditorMainActivity activity =
                Robolectric.buildActivity(TextEditorMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/editor.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
        server.stop();
    }
}
