/*
 * Follows the launch chain one activity at a time. It resolves the package's launcher intent,
 * builds each activity with Robolectric and advances the main looper so delayed work runs. It then
 * walks the visible view tree and takes whatever intent that activity started as the next screen.
 * Screenshots depend on NATIVE graphics mode, which lets decor.draw render real pixels into the
 * bitmap.
 */
package com.syretro.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import lx.lib.mywidgetlib.MyWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a person would (README: mvn -q test -Dtest=StartApp): the launcher activity,
 * then each activity it starts; prints each screen and saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent next = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        for (int n = 1; next != null; n++) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            // Two seconds of looper time let delayed posts run, so an activity that starts the
            // next one after a delay has done so before getNextStartedActivity is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            System.out.println("== screen " + n + ": " + cls.getSimpleName());
            View decor = activity.getWindow().getDecorView();
            print(decor);
            // A decor view that was never laid out has zero size, and Bitmap.createBitmap throws
            // on that, so such a screen is only printed.
            if (decor.getWidth() > 0 && decor.getHeight() > 0) {
                Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(shot));
                String file = "target/screen" + n + "-" + cls.getSimpleName() + ".png";
                try (FileOutputStream out = new FileOutputStream(file)) {
                    shot.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("   screenshot: " + file);
            }
            // Null when this activity started nothing, which ends the loop; n numbers the screens
            // from 1 in both the printout and the file names.
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    /**
     * Depth first over shown views: a MyWeb prints its last loaded URL and a non-empty TextView
     * its text, and neither is searched further. Other groups recurse into their children, and a
     * hidden view skips its whole subtree.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof MyWeb) {
            System.out.println("   web view: " + shadowOf((MyWeb) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
