package playback.device;

import android.content.Context;

import com.Player.Core.PlayerCore;
import com.taltalia.eye.App;
import com.velvelix.mvpart.util.FileUtils;

/**
 * Player checks and the per-device file folder.
 */
public class PathBuilder {

    /** The player exists and is playing. */
    public static boolean isReady(PlayerCore player) {
        return player != null && player.PlayCoreGetCameraPlayerState() == 2;
    }

    /** The ability bytes of the device the player is bound to; null when it can't be read. */
    public static byte[] readAbility(PlayerCore player) {
        if (player == null) {
            return null;
        }
        return AbilityReader.readAbilityBytes(App.getInstance().getPlayerClient(), player.DeviceNo);
    }

    /** The folder of a device's (or channel's) files, ending with a separator. */
    public static String getDeviceDir(Context context, String name) {
        return FileUtils.getRootPath(context) + name + "/";
    }
}
