package config;

/**
 * The server shown for a serial (P2P) device, which is reached by its id and has none of its own.
 */
public class DeviceDefaults {
    public static String defaultAddress = "";
    public static int defaultPort;
}
