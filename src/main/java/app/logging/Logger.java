package app.logging;

/**
 * A log backend; each call returns what the platform log returns.
 */
public interface Logger {
    int info(String tag, String msg);

    int debug(String tag, String msg);
}
