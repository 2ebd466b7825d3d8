/*
 * Builds the landscape preview menu in code as a vertical strip of six text buttons. Each button
 * sends its action to the PreviewFragment given through setListener, mostly through its presenter.
 * The page pushes state back through updateLayout, updateStreamType, updatePtzMode, resetMenu and
 * the operation listener. The strip keeps its own copy of the layout count, which it uses to
 * choose the next layout.
 */
package com.taltalia.eye.preview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ramona0.eye.R;
import com.taltalia.eye.preview.view.fragment.PreviewFragment;

import menu.PlaybackMenuCallback;

/**
 * The live preview's menu in landscape, down the right edge: layout (1, 4, 9, 16 in turn),
 * stream, snapshot, record, sound and PTZ for the selected window.
 */
public class VerticalMenuLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Cycle order of the layout button; the count after the last one wraps to the first.
     */
    private static final int[] LAYOUTS = {1, 4, 9, 16};

    private PreviewFragment fragment;
    private final TextView layoutButton;
    private final TextView streamButton;
    private final TextView snapshotButton;
    private final TextView recordButton;
    private final TextView soundButton;
    private final TextView ptzButton;
    /**
     * Starts at 4 so it matches the label the constructor writes; updateLayout changes it.
     */
    private int layout = 4;

    /**
     * Callback the page drives; setEnabled turns every child on or off, the layout button
     * included.
     */
    private final PlaybackMenuCallback operationListener = new PlaybackMenuCallback() {
        @Override
        public void setLayout(int layoutCount) {
            fragment.getPresenter().setLayout(layoutCount);
            updateLayout(layoutCount);
        }

        @Override
        public void setEnabled(boolean enabled) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setEnabled(enabled);
            }
        }

        @Override
        public void setRecordState(boolean recording) {
            recordButton.setSelected(recording);
        }
    };

    public VerticalMenuLayout(Context context) {
        this(context, null);
    }

    public VerticalMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0x99000000);
        // Buttons are added top to bottom in this order, each with height 0 and weight 1, so they
        // share the strip's height equally.
        layoutButton = button(context.getString(R.string.preview_menu_layout) + " " + layout);
        streamButton = button(context.getString(R.string.preview_menu_stream_main));
        snapshotButton = button(context.getString(R.string.preview_menu_snapshot));
        recordButton = button(context.getString(R.string.preview_menu_record));
        soundButton = button(context.getString(R.string.preview_menu_sound));
        ptzButton = button(context.getString(R.string.preview_menu_ptz));
    }

    private TextView button(String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(0xFFFFFFFF);
        button.setBackgroundResource(R.drawable.preview_menu_item_bg);
        button.setOnClickListener(this);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1));
        return button;
    }

    public void setListener(PreviewFragment fragment) {
        this.fragment = fragment;
    }

    public PlaybackMenuCallback getOperationListener() {
        return operationListener;
    }

    @Override
    public void onClick(View v) {
        // Clicks before setListener do nothing.
        if (fragment == null) {
            return;
        }
        if (v == layoutButton) {
            // For example, layout 4 gives 9 and layout 16 gives 1; a count outside the list also
            // gives 1 because nothing matches.
            int next = LAYOUTS[0];
            for (int i = 0; i < LAYOUTS.length - 1; i++) {
                if (LAYOUTS[i] == layout) {
                    next = LAYOUTS[i + 1];
                }
            }
            // Only asks for the mode; the label and count change when updateLayout is called.
            fragment.setLayoutMode(next);
        } else if (v == streamButton) {
            fragment.getPresenter().switchStream();
        } else if (v == snapshotButton) {
            fragment.getPresenter().snapshot();
        } else if (v == recordButton) {
            // The button takes the toggle's returned value, so it shows the state the presenter
            // reports.
            recordButton.setSelected(fragment.getPresenter().toggleRecord());
        } else if (v == soundButton) {
            soundButton.setSelected(fragment.getPresenter().toggleSound());
        } else if (v == ptzButton) {
            fragment.getPresenter().togglePtz();
        }
    }

    public void updateLayout(int layout) {
        this.layout = layout;
        layoutButton.setText(getContext().getString(R.string.preview_menu_layout) + " " + layout);
    }

    public void updateStreamType(int streamType) {
        streamButton.setText(streamType == 0 ? R.string.preview_menu_stream_main : R.string.preview_menu_stream_sub);
    }

    public void updateZoomType(int zoomType) {
    }

    public void updatePtzMode(int ptzMode) {
        // Any nonzero mode counts as PTZ on.
        ptzButton.setSelected(ptzMode != 0);
    }

    /** Back to portrait: the toggles show the selected window again. */
    public void resetMenu() {
        if (fragment != null) {
            // Does nothing until setListener has given it a fragment.
            recordButton.setSelected(fragment.getPresenter().isRecording());
            soundButton.setSelected(fragment.getPresenter().isSoundOn());
        }
    }
}
