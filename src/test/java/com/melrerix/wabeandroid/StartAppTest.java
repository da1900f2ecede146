/*
 * Launches whatever activity the package manager reports as the app's launch entry, lets the main
 * looper settle, and renders its window into a PNG. When the start.email property is set, it fills
 * the sign-in form and clicks sign-in. It then renders either the activity that started next or,
 * if none did, the sign-in screen again. The device server runs for the whole test and is stopped
 * in the finally block even when an assertion fails.
 */
package com.melrerix.wabeandroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.melrerix.wabeandroid.helper.globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import tmsserver.TmsDeviceServer;

/**
 * The app's start: launches the manifest's launcher activity with the demo data and writes
 * target/start.png. With -Dstart.email and -Dstart.password it signs in and writes the main
 * screen to target/start-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    @Test
    public void start() throws Exception {
        // Clears the signed-in user held in the static globals so that no user left by another
        // test in the same JVM carries into this launch.
        globals.currentLoginUser = null;
        TmsDeviceServer tms = TmsDeviceServer.start();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Taking the class from the launch intent's component makes the test follow the
            // manifest; asSubclass throws ClassCastException if that class is not an Activity.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity login = Robolectric.buildActivity(launcher, launch).setup().visible().get();
            // Runs the work posted to the main thread so the screenshot shows the settled layout.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screenshot(login, "target/start.png").length() > 0);

            String email = System.getProperty("start.email");
            if (email != null) {
                ((EditText) login.findViewById(R.id.login_email)).setText(email);
                ((EditText) login.findViewById(R.id.login_password)).setText(System.getProperty("start.password", ""));
                login.findViewById(R.id.button_login_signIn).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // Consumes the intent the sign-in click started; null means the click started no
                // activity.
                Intent next = shadowOf(login).getNextStartedActivity();
                if (next != null) {
                    Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
                    // Twenty rounds of a 100 ms sleep plus idle give background work about two
                    // seconds to post its results before the capture.
                    for (int i = 0; i < 20; i++) {
                        Thread.sleep(100);
                        shadowOf(Looper.getMainLooper()).idle();
                    }
                    screenshot(main, "target/start-main.png");
                } else {
                    screenshot(login, "target/start-main.png");
                }
            }
        } finally {
            tms.stop();
        }
    }

    /**
     * The decor view must already be laid out, because Bitmap.createBitmap rejects a zero width or
     * height; the PNG is written at quality 100 to a path relative to the working directory.
     */
    private static File screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
