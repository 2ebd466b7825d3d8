/*
 * A DialogFragment without a title; onStart sizes and places its window from width, height and
 * gravity, and show uses the stored fragment manager.
 */
package com.timmy.tdialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Stand-in for TDialog's base dialog, not the vendor's code: a DialogFragment shown at a given
 * share of the screen and gravity.
 */
public class TDialog extends DialogFragment {
    protected FragmentManager fragmentManager;
    protected int width = WindowManager.LayoutParams.MATCH_PARENT;
    protected int height = WindowManager.LayoutParams.WRAP_CONTENT;
    protected int gravity = Gravity.CENTER;

    public void show() {
        show(fragmentManager, getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            window.setLayout(width, height);
            window.setGravity(gravity);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
