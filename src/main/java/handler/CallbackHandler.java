package handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import callback.OperationCallback;

/**
 * Hands operation messages to a callback on the main thread: what 0 = start, 1 = success (the
 * Bundle's "result" entry, else obj), 8 = success with obj (a list), -1 = failure (obj).
 */
public class CallbackHandler extends Handler {
    private final OperationCallback callback;

    public CallbackHandler(OperationCallback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (callback == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                callback.onStart();
                break;
            case 1:
                Bundle data = msg.peekData();
                if (data != null && data.containsKey("result")) {
                    callback.onSuccess(data.get("result"));
                } else {
                    callback.onSuccess(msg.obj);
                }
                break;
            case 8:
                callback.onSuccess(msg.obj);
                break;
            case -1:
                callback.onFailure(msg.obj);
                break;
        }
    }
}
