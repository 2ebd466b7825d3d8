/*
 * Forwards info and debug messages to android.util.Log and returns its result code.
 */
package app.logging;

public class AndroidLogger implements Logger {

    @Override
    public int info(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }

    @Override
    public int debug(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }
}
