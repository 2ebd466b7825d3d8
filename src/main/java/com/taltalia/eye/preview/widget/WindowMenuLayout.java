/*
 * Builds the PTZ lens panel in code as three rows, each with a label, a + button and a - button.
 * Every button shares one touch listener. It reports the press and the release of a button to the
 * PreviewFragment given through setListener, and the fragment tells the buttons apart by the ids
 * set here. The page shows or hides the panel through the operation listener's setPtzShow.
 */
package com.taltalia.eye.preview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ramona0.eye.R;
import com.taltalia.eye.preview.view.fragment.PreviewFragment;

import menu.PlaybackMenuCallback;

/**
 * The PTZ lens menu over the play windows: zoom, focus and iris, each with a + and a - button.
 * Pressing a button sends its command and releasing it sends stop. Shown while PTZ is on.
 */
public class WindowMenuLayout extends LinearLayout {
    private PreviewFragment fragment;

    private final PlaybackMenuCallback operationListener = new PlaybackMenuCallback() {
        @Override
        public void setPtzShow(boolean show) {
            // GONE rather than INVISIBLE, so the hidden panel takes no space.
            setVisibility(show ? VISIBLE : GONE);
        }
    };

    private final OnTouchListener lensTouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Before setListener, touches are not consumed and pass on.
            if (fragment == null) {
                return false;
            }
            int action = event.getActionMasked();
            // The second argument is false on press and true on release or cancel.
            if (action == MotionEvent.ACTION_DOWN) {
                fragment.onLensButtonTouch(v, false);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                fragment.onLensButtonTouch(v, true);
            }
            // Consuming the press is what makes the later UP or CANCEL events reach this listener.
            return true;
        }
    };

    public WindowMenuLayout(Context context) {
        this(context, null);
    }

    public WindowMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0x99000000);
        addRow(R.string.preview_lens_zoom, R.id.add_focal_length, R.drawable.live_btn_largefocallength_white,
                R.id.reduce_focal_length, R.drawable.live_btn_smallfocallength_white);
        addRow(R.string.preview_lens_focus, R.id.add_focus, R.drawable.live_btn_farfocus_white,
                R.id.reduce_focus, R.drawable.live_btn_nearfocus_white);
        addRow(R.string.preview_lens_iris, R.id.add_aperture, R.drawable.live_btn_largaperture_white,
                R.id.reduce_aperture, R.drawable.live_btn_samallaperture_white);
    }

    private void addRow(int label, int addId, int addIcon, int reduceId, int reduceIcon) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        TextView text = new TextView(getContext());
        text.setText(label);
        text.setTextColor(0xFFFFFFFF);
        row.addView(text);
        row.addView(button(addId, addIcon));
        row.addView(button(reduceId, reduceIcon));
        addView(row);
    }

    private ImageView button(int id, int icon) {
        ImageView button = new ImageView(getContext());
        // The id is how the fragment tells which lens command was pressed.
        button.setId(id);
        button.setImageResource(icon);
        button.setOnTouchListener(lensTouch);
        return button;
    }

    public void setListener(PreviewFragment fragment) {
        this.fragment = fragment;
    }

    public PlaybackMenuCallback getOperationListener() {
        return operationListener;
    }
}
