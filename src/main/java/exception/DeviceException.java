package exception;

/**
 * A device operation failed.
 */
public class DeviceException extends RuntimeException {
}
