/*
 * Thin wrappers over Handler sends. The payload versions build the message with Message.obtain for
 * the same handler, carrying the payload in obj.
 */
package app.preview.state;

import android.os.Handler;
import android.os.Message;

/**
 * Sends result codes to a handler: 0 start, 1 ok, -1 failed (and others the handler knows).
 */
public class HandlerMessages {

    /**
     * Same effect as sendMessage(handler, what).
     */
    public static void sendResult(Handler handler, int what) {
        handler.sendEmptyMessage(what);
    }

    public static void sendMessage(Handler handler, int what) {
        handler.sendEmptyMessage(what);
    }

    public static void sendMessage(Handler handler, int what, Object payload) {
        handler.sendMessage(Message.obtain(handler, what, payload));
    }

    /**
     * The delay counts from the time of the call.
     */
    public static void sendDelayed(Handler handler, int what, long delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public static void sendDelayed(Handler handler, int what, long delayMillis, Object payload) {
        handler.sendMessageDelayed(Message.obtain(handler, what, payload), delayMillis);
    }
}
