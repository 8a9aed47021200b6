/*
 * Resolves the launcher activity through the package manager, builds and starts it with
 * Robolectric, then lays out its decor view at a fixed 480 by 800 and draws it into a bitmap that
 * is saved as PNG. The steps must run in order: the intent gets its explicit class from the
 * resolved entry before the activity is built, and measure and layout come before draw.
 */
package com.galvirio.apps.the45minuterule;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Does the host's part of starting the app: Robolectric stands in for the phone. Starts the
 * activity that the manifest names as launcher and writes its window to target/screen.png.
 * Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match; if the manifest names no launcher activity the list is
        // empty and this throws, failing the test.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        // With the class set, the activity receives an intent naming the same component the
        // package manager resolved.
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
                .setup().get();

        View window = activity.getWindow().getDecorView();
        // EXACTLY specs force the 480 by 800 size whatever the views request, so the bitmap below
        // covers exactly the laid-out area.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Under the NATIVE graphics mode this canvas draws real pixels.
        window.draw(new Canvas(screen));
        File file = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file);
    }
}
