package app.account.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.Player.web.response.ResponseCommon;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;

/**
 * Hands an account server reply to a callback on the main thread: code 200 is a success with
 * the reply's text, any other code a failure with it.
 */
class AccountReply extends Handler {
    protected final LoadListenerImpl callback;

    AccountReply(LoadListenerImpl callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
        callback.onStart();
    }

    @Override
    public void handleMessage(Message msg) {
        onReply((ResponseCommon) msg.obj);
    }

    protected void onReply(ResponseCommon response) {
        if (response.h.e == 200) {
            callback.onSuccess(response.h.d);
        } else {
            callback.onFailure(response.h.d);
        }
    }
}
