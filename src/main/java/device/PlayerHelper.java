package device;

import com.Player.Core.PlayerCore;

/**
 * Player state checks and release. A null player is neither playing nor recording, and counts
 * as stopped.
 */
public class PlayerHelper {

    private PlayerHelper() {
    }

    /** Stops the player; cleanLastView also drops its last picture. */
    public static void release(PlayerCore player, boolean cleanLastView) {
        if (player == null) {
            return;
        }
        player.SetbCleanLastView(cleanLastView);
        player.Stop();
    }

    public static boolean isPlaying(PlayerCore player) {
        return player != null && player.PlayCoreGetCameraPlayerState() == 2;
    }

    public static boolean isStopped(PlayerCore player) {
        return player == null || player.PlayCoreGetCameraPlayerState() == 4
                || player.PlayCoreGetCameraPlayerState() == 0;
    }

    public static boolean isRecording(PlayerCore player) {
        return player != null && player.GetIsSnapVideo();
    }
}
