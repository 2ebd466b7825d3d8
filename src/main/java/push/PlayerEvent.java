package push;

/**
 * An alarm pushed by a device (P2P data type 2305): the channel, the player's camera handle, the
 * state (0 = cleared) and the alarm (video state) type.
 */
public class PlayerEvent {
    private final int channelNo;
    private final long camera;
    private final int state;
    private final int videoState;

    public PlayerEvent(int channelNo, long camera, int state, int videoState) {
        this.channelNo = channelNo;
        this.camera = camera;
        this.state = state;
        this.videoState = videoState;
    }

    public int getChannelNo() {
        return channelNo;
    }

    public long getCamera() {
        return camera;
    }

    public int getState() {
        return state;
    }

    public int getVideoState() {
        return videoState;
    }
}
