/*
 * Builds a one-button message dialog from the shared two-button layout by hiding the negative
 * button; the caller sets the text and the confirm action, then shows it.
 */
package com.taltalia.eye.publico.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ramona0.eye.R;

/**
 * A message with one confirm button (layout dialog_normal without its negative button).
 */
public class TipDialog extends Dialog {

    private final TextView messageView;
    private final Button confirmButton;

    public TipDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_normal);
        messageView = (TextView) findViewById(R.id.tv_content);
        confirmButton = (Button) findViewById(R.id.positiveButton);
        // GONE also takes the button out of the layout, so only the confirm button keeps any
        // space.
        findViewById(R.id.negativeButton).setVisibility(View.GONE);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    /**
     * The click only runs onConfirm and does not dismiss the dialog, so the Runnable must close it
     * if that is wanted; a null Runnable fails on the click, not here.
     */
    public void setConfirmButton(int textId, final Runnable onConfirm) {
        confirmButton.setText(textId);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm.run();
            }
        });
    }
}
