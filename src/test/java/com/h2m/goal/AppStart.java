/*
 * Launches the app's launcher activity, found through the package manager, while the server
 * process from StubServer runs and server_url points at it. It then drains the main looper and
 * draws the decor view into an ARGB bitmap. The bitmap is saved as a PNG, and the non-empty text
 * of every visible view is printed, depth first. The server is stopped in finally, so a failed
 * launch or draw does not leave the child process running.
 */
package com.h2m.goal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here: the manifest's launcher activity with the real
 * MApp, the server stand-in running. Writes a picture of the screen to target/app-start.png and
 * prints the texts on it. Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            // Written before the activity is built, so the setting is already stored when the
            // launcher's first lifecycle call runs.
            StubServer.use(StubServer.url());
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // setup() takes the activity to resumed; idling the main looper then runs the messages
            // posted during startup before the screen is captured.
            shadowOf(Looper.getMainLooper()).idle();

            View root = activity.getWindow().getDecorView();
            // Sized from the laid-out decor view; under NATIVE graphics mode, draw() fills the
            // bitmap with real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/app-start.png");
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + launcher.getSimpleName() + " (" + app.getClass().getSimpleName() + "); screen: " + png.getAbsolutePath());
            printTexts(root);
        } finally {
            StubServer.stop();
        }
    }

    /**
     * A hidden view ends the walk for its whole subtree, so texts under a GONE or INVISIBLE parent
     * are skipped even when the children are visible.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
