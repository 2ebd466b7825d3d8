package config;

/**
 * The uids the LAN search may show; empty shows every device.
 */
public class FilterConfig {
    public static String[] allowedUids = new String[0];
}
