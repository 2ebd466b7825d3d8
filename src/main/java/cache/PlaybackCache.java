package cache;

import android.content.Context;

import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.entity.SelectedWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * State kept between the play pages: the selected window, devices waiting for a preview window,
 * the playback search span, the port of a new IP device, and whether the mobile-data tip was shown.
 */
public class PlaybackCache {
    /** The selected play window; none at first. */
    public static SelectedWindow current = new SelectedWindow(0, 0, 0);
    /** Devices to put into the first empty preview window. */
    public static List<Device> pendingDevices = new ArrayList<>();
    public static boolean networkTipShown;
    public static String startTime;
    public static String endTime;
    public static int port;

    private static PlaybackCache instance;

    public static PlaybackCache getInstance(Context context) {
        if (instance == null) {
            instance = new PlaybackCache();
        }
        return instance;
    }

    /** Drops the playback search span. */
    public void clear() {
        startTime = null;
        endTime = null;
    }
}
