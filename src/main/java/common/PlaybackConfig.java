package common;

import com.taltalia.eye.publico.entity.SelectedWindow;

/**
 * Settings of the playback page: the picture cache folder, the time axis scale (1, 2 or 12) and
 * the window last clicked.
 */
public class PlaybackConfig {
    /** Downloaded pictures, "<picDir><file name>.jpeg"; ends with a separator. */
    public static String picDir;
    public static int timeScale = 1;
    /** No window at first, so the first click always selects. */
    public static SelectedWindow currentWindowInfo = new SelectedWindow(-1, -1, -1);
    /** The playback page's play windows use their cached layouts. */
    public static boolean isEnabled = true;
}
