package playback.device;

import com.Player.Core.PlayerClient;

/**
 * Reads a device's ability bytes through the SDK client.
 */
public class AbilityReader {

    /** dev: the channel's connection parameters. Null when the device can't be reached. */
    public static byte[] readAbilityBytes(PlayerClient client, String dev) {
        if (client == null || dev == null) {
            return null;
        }
        return client.GetDevAbility(dev);
    }
}
