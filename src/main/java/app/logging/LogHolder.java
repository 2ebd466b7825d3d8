/*
 * Hands out one shared AndroidLogger, created when the class loads.
 */
package app.logging;

public abstract class LogHolder {

    private static Logger instance;

    public static Logger getInstance() {
        return instance;
    }

    static {
        instance = new AndroidLogger();
    }

}
