/*
 * main runs this class as a JUnit test and turns its result into the process's exit code. start
 * changes the API URL before the launcher activity is built, so the setting is in place when that
 * activity is created, then lets the main looper finish pending work before reading the screen.
 * printTexts walks the view tree depth first.
 */
package hu.torlarix.register;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import hu.torlarix.register.constants.URLS;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric as Android's launcher would (the manifest's application,
 * then its launcher activity), pointed at the API URL given as -Dapi.url through the app's own
 * setting. Prints the texts on the screen and saves a PNG of the window as target/start.png.
 * Run by `mvn test-compile exec:exec@start`; surefire skips it (no Test in its name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class StartApp {

    /**
     * Exit code 0 only when the test passes; each failure's stack trace goes to stderr.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without -Dapi.url the local address on port 8080 is used.
        URLS.changeURL(app, System.getProperty("api.url", "http://127.0.0.1:8080/"));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the activity through create, start, resume and becoming visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs work posted to the main thread during startup, so the screen is settled before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("API URL: " + URLS.GET_BASE_URL(app));
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // mdpi makes 1 dp one pixel, so the image is about 800 by 1280.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    private static void printTexts(View view) {
        // A hidden view's whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Adds the hint in parentheses only when one is set.
            String hint = text.getHint() == null ? "" : " (" + text.getHint() + ")";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText() + hint);
        }
        // Buttons and edit fields are TextViews too, so their texts are printed.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
