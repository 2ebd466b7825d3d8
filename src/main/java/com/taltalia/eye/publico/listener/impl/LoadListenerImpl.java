package com.taltalia.eye.publico.listener.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import callback.OperationCallback;

/**
 * Default operation callback: overridden where a result is used. Built with a Context, it shows a
 * progress dialog from onStart until the success or the failure.
 */
public class LoadListenerImpl implements OperationCallback {
    private Context context;
    private ProgressDialog progress;

    public LoadListenerImpl() {
    }

    public LoadListenerImpl(Context context) {
        this.context = context;
    }

    @Override
    public void onStart() {
        if (context instanceof Activity && !((Activity) context).isFinishing() && progress == null) {
            progress = new ProgressDialog(context);
            progress.show();
        }
    }

    @Override
    public void onSuccess(Object data) {
        dismiss();
    }

    @Override
    public void onFailure(Object data) {
        dismiss();
    }

    private void dismiss() {
        if (progress != null) {
            if (progress.isShowing()) {
                progress.dismiss();
            }
            progress = null;
        }
    }
}
