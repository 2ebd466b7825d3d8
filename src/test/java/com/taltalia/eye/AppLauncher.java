/*
 * Runs the app under Robolectric as a JUnit test: it finds the launcher activity in the manifest,
 * builds and starts it, lets the main looper drain, then walks the view tree printing each visible
 * non-empty text. When the graphics mode property is NATIVE it also lays the window out at 1080 by
 * 1920, draws it into a bitmap and writes it as a PNG under target.
 */
package com.taltalia.eye;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (build/start.sh), not a test: Robolectric is the Android host. It starts the
 * launcher activity of the manifest, prints the texts shown and, where native graphics loads,
 * saves the window as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // The launcher query is limited to this app's package and the first match is taken; with
        // no match, get(0) throws.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // The resolved class name is loaded and checked to be an Activity, so buildActivity can
        // create it with the same intent.
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // Work posted during startup runs before the tree is printed.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + cls.getName() + "; on the screen:");
        print(root);
        // Pixels are only drawn when native graphics is in use; otherwise the texts are the only
        // output.
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Window saved as " + png.getAbsolutePath());
        }
    }

    private static void print(View view) {
        // A hidden view is skipped with all its descendants, and isShown is also false for a view
        // under a hidden parent.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
