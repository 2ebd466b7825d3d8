package session;

/**
 * The result of a device session check: code > 0 is the device's channel count (data = its
 * ability bytes), code <= 0 a failure (PlayerClient.ERR_PASSWORD, ERR_NO_DEVICE, ERR_OFFLINE).
 */
public class PlayerSession {
    private final int code;
    private final byte[] data;

    public PlayerSession(int code, byte[] data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public byte[] getData() {
        return data;
    }
}
