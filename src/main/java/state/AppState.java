package state;

import com.taltalia.eye.App;
import com.velvelix.mvpart.util.FileUtils;

import java.io.File;

/**
 * App-wide screen size and flags. The screen width and height are one pair of values, read as
 * fields or through the getters and setters.
 */
public class AppState {
    /** -1 until measured. */
    public static int screenWidth = -1;
    public static int screenHeight = -1;
    /** Nonzero: the size is read from the full display, system bars included. */
    public static int useRealMetrics;
    public static int systemUiVisibility;
    /** The preview was opened from the device manager (its title shows a back button). */
    public static boolean isMultiPlayback;
    /** The next lazy load of the preview is skipped once. */
    public static boolean skipLazyLoad;
    /** The preview loads the devices before building its windows. */
    public static boolean needLoadDevices = true;
    /** The mobile-data tip may be shown. */
    public static boolean networkTipEnabled = true;
    public static boolean isPermissionGranted;
    /** The playback page was opened with devices and a search in its arguments. */
    public static boolean hasLaunchArgs;
    /** A preview start is waiting for the windows to be redrawn. */
    public static boolean needsRefresh;

    public static int getWidth() {
        return screenWidth;
    }

    public static void setWidth(int width) {
        screenWidth = width;
    }

    public static int getHeight() {
        return screenHeight;
    }

    public static void setHeight(int height) {
        screenHeight = height;
    }

    public static void setScreenWidth(int width) {
        screenWidth = width;
    }

    public static void setGridWidth(int width) {
        screenWidth = width;
    }

    /** Where snapshots are saved (made if missing), ending with a separator. */
    public static String getPictureDir() {
        String dir = FileUtils.getPicturePath(App.getInstance());
        new File(dir).mkdirs();
        return dir;
    }
}
