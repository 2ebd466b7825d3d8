/*
 * Receives the single session that saveModifiedDevice's Rx chain emits on the main thread and
 * registers the activity's device with a ModifyLoadListener carrying that session; an error in the
 * chain reports -1 to the handler from submitDevice.
 */
package com.taltalia.eye.device.view;

import android.os.Handler;

import app.preview.state.HandlerMessages;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import playback.device.PlaybackDeviceManager;

import session.PlayerSession;

class SubscribeObserver implements Observer {
    final AddDeviceActivity activity;
    final Handler handler;

    SubscribeObserver(AddDeviceActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Reads activity.device at call time, so it registers whatever device the activity holds when
     * onNext arrives.
     */
    public void registerDevice(PlayerSession result) {
        PlaybackDeviceManager.getInstance().registerDevice(activity.device, new ModifyLoadListener(this, result));
    }

    @Override
    public void onError(Throwable e) {
        HandlerMessages.sendResult(handler, -1);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Object t) {
        registerDevice((PlayerSession) t);
    }
}
