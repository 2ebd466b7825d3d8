package config;

/**
 * Build options. enabled: a scanned reserved uid is ignored quietly instead of reported.
 */
public class AppConfig {
    public static boolean enabled;
}
