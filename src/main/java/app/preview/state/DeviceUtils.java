/*
 * Static device helpers: the API level check, whether a package is installed, a JPEG file-name
 * test, and vibration, where vibrate uses the App instance as its context.
 */
package app.preview.state;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Vibrator;

import com.taltalia.eye.App;

public abstract class DeviceUtils {
    public static boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * A null argument, or a package the lookup cannot find, gives false; the GET_GIDS detail that
     * is asked for is never read.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context != null && packageName != null) {
            try {
                context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean isJpegFile(String filename) {
        // Matching is case-sensitive, so "photo.JPG" gives false.
        if (filename != null && (filename.endsWith(".jpg") || filename.endsWith(".jpeg"))) {
            return true;
        } else {
            return false;
        }
    }

    public static void vibrate(long haptics) {
        DeviceUtils.vibrateWithContext(App.getInstance(), haptics);
    }

    public static void vibrateWithContext(Context context, long haptics) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A device without a vibrator is skipped silently.
        if (v.hasVibrator()) {
            v.vibrate(haptics);
        }
    }
}
