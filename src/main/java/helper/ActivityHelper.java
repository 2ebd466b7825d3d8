package helper;

import android.app.Activity;

/**
 * Runs screen actions only while the screen is still alive.
 */
public class ActivityHelper {

    public static void execute(Activity activity, Runnable action) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            action.run();
        }
    }
}
