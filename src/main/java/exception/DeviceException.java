package exception;

/**
 * A device operation failed.
 */
public class DeviceException extends RuntimeException {
    public DeviceException(String message) {
        super(message);
    }
}
