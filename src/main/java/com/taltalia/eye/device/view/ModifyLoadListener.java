/*
 * Listener that registerDevice gets after a modify. Failure shows a toast and reports -1 to the
 * observer's handler. Success posts a what 0 message to the activity's uiHandler with the session
 * code and the form's channel count, which are compared there.
 */
package com.taltalia.eye.device.view;

import android.os.Message;

import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.ramona0.eye.R;

import app.preview.state.HandlerMessages;

import session.PlayerSession;

class ModifyLoadListener extends LoadListenerImpl {
    final SubscribeObserver observer;
    final PlayerSession result;

    ModifyLoadListener(SubscribeObserver observer, PlayerSession result) {
        this.observer = observer;
        this.result = result;
    }

    @Override
    public void onFailure(Object data) {
        super.onFailure(data);
        observer.activity.showToast(observer.activity.getString(R.string.modify_fail));
        HandlerMessages.sendResult(observer.handler, -1);
    }

    @Override
    public void onSuccess(Object data) {
        super.onSuccess(data);

        String channel = observer.activity.getInputText(observer.activity.etChannel);

        // A null session becomes code 0, which uiHandler treats as nothing to reconcile.
        int code = result == null ? 0 : result.getCode();
        Message msg = new Message();
        msg.what = 0;
        msg.arg1 = code;
        msg.arg2 = Integer.parseInt(channel);
        msg.obj = observer.handler;

        observer.activity.uiHandler.sendMessage(msg);
    }
}
