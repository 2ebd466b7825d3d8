/*
 * Builds the portrait bottom menu of the live preview and keeps its buttons in step with the
 * presenter and the shared menu state. Once its views exist, it hands the parent preview page a
 * menu controller and four of its containers, and subscribes to menu state changes. Clicks go to
 * the presenter or the preview page. Every state change then ends in refresh, which re-reads the
 * layout count, the presenter's toggles and the menu state instead of keeping copies of them.
 */
package com.taltalia.eye.preview.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ramona0.eye.R;
import com.taltalia.eye.play.view.fragment.MenuState;
import com.taltalia.eye.publico.entity.AlarmOutputEntity;
import com.taltalia.eye.publico.entity.Device;

import menu.PlaybackMenuCallback;
import presenter.PreviewPresenter;

/**
 * The live preview's bottom menu (portrait): the layout row (1, 4, 9, 16 windows, favourites,
 * alarm outputs) and the selected window's row (stream, snapshot, record, sound, talk, PTZ, fit).
 * It hands the preview page its views and its controller when its views are made.
 */
public class BottomMenuPanel extends Fragment implements View.OnClickListener {
    /**
     * Parallel to LAYOUT_IDS: the button at index i selects LAYOUTS[i] windows, so both arrays
     * must keep the same length and order.
     */
    private static final int[] LAYOUTS = {1, 4, 9, 16};
    private static final int[] LAYOUT_IDS = {R.id.preview_layout_1, R.id.preview_layout_4,
            R.id.preview_layout_9, R.id.preview_layout_16};
    /** The selected window's row. */
    private static final int[] MAIN_IDS = {R.id.preview_menu_stream, R.id.preview_menu_snapshot,
            R.id.preview_menu_record, R.id.preview_menu_sound, R.id.preview_menu_talk,
            R.id.preview_menu_ptz, R.id.preview_menu_zoom};

    /**
     * The parent fragment, set in onViewCreated; refresh does nothing while it is null.
     */
    private PreviewFragment previewFragment;
    private View root;
    /**
     * Window count whose layout button is shown selected; read from the play window info when the
     * views are made.
     */
    private int layout;
    /**
     * Governs only the MAIN_IDS buttons; the layout, favourites and alarm output buttons stay
     * enabled.
     */
    private boolean enabled = true;

    /**
     * Controller handed to the preview page; the record, talk and play callbacks ignore their
     * argument and let refresh read the presenter's current state.
     */
    private final PlaybackMenuCallback controller = new PlaybackMenuCallback() {
        @Override
        public void setLayout(int layoutCount) {
            // The presenter is told first, then the selection moves to the new count.
            presenter().setLayout(layoutCount);
            updateLayout(layoutCount);
        }

        @Override
        public void setEnabled(boolean enable) {
            enabled = enable;
            refresh();
        }

        @Override
        public void setRecordState(boolean recording) {
            refresh();
        }

        @Override
        public void setTalkState(boolean talking) {
            refresh();
        }

        @Override
        public void updatePlayState(boolean playing) {
            refresh();
        }

        @Override
        public void onAlarmOutputClick(AlarmOutputEntity output) {
            previewFragment.setAlarmOutput(output);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.preview_bottom_menu, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assumes this panel is a child fragment of a PreviewFragment; any other parent makes this
        // cast throw.
        previewFragment = (PreviewFragment) getParentFragment();
        // Each listed id must exist in preview_bottom_menu, or findViewById returns null and this
        // call throws.
        for (int id : LAYOUT_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
        view.findViewById(R.id.preview_menu_collect).setOnClickListener(this);
        view.findViewById(R.id.preview_menu_alarm_output).setOnClickListener(this);
        for (int id : MAIN_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
        previewFragment.setWindowController(controller);
        previewFragment.setWindowContainer(view.findViewById(R.id.rl_window_container));
        previewFragment.setSecondMenu(view.findViewById(R.id.rl_second_menu));
        previewFragment.setCollectLayout(view.findViewById(R.id.ll_collect));
        previewFragment.setAlarmOutputLayout(view.findViewById(R.id.ll_alarm_output));
        // Any menu state change redraws the stream label and zoom toggle through refresh.
        previewFragment.getMenuState().setListener(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
        // Set before refresh so the first pass selects the current layout button.
        layout = previewFragment.getPlayWindowInfo().getLayoutCount();
        refresh();
    }

    private PreviewPresenter presenter() {
        return previewFragment.getPresenter();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A layout button returns without refresh; the selected layout changes only when setLayout
        // or updateLayout arrives with the new count.
        for (int i = 0; i < LAYOUT_IDS.length; i++) {
            if (id == LAYOUT_IDS[i]) {
                previewFragment.setLayoutMode(LAYOUTS[i]);
                return;
            }
        }
        if (id == R.id.preview_menu_collect) {
            Device device = presenter().getCurrentDevice();
            // With no current device there is nothing to add to favourites, so only a toast is
            // shown.
            if (device == null) {
                previewFragment.showToast(R.string.preview_no_channel);
            } else {
                previewFragment.showCollectDialog(device);
            }
        } else if (id == R.id.preview_menu_alarm_output) {
            previewFragment.requestAlarmOutput();
        } else if (id == R.id.preview_menu_stream) {
            presenter().switchStream();
        } else if (id == R.id.preview_menu_snapshot) {
            presenter().snapshot();
        } else if (id == R.id.preview_menu_record) {
            presenter().toggleRecord();
        } else if (id == R.id.preview_menu_sound) {
            presenter().toggleSound();
        } else if (id == R.id.preview_menu_talk) {
            presenter().onTalkClick();
        } else if (id == R.id.preview_menu_ptz) {
            presenter().togglePtz();
        } else if (id == R.id.preview_menu_zoom) {
            presenter().toggleZoomType();
        }
        // Re-reads every toggle after the presenter acts, e.g. a record click selects the record
        // button once isRecording reports true.
        refresh();
    }

    /** Shows the layout, the selected window's states and the menu state. */
    private void refresh() {
        // Guards calls that come before the views exist, before the parent is known, or while it
        // has no presenter.
        if (root == null || previewFragment == null || presenter() == null) {
            return;
        }
        for (int i = 0; i < LAYOUT_IDS.length; i++) {
            // Exactly one button is selected when layout is 1, 4, 9 or 16, and none for any other
            // count.
            root.findViewById(LAYOUT_IDS[i]).setSelected(LAYOUTS[i] == layout);
        }
        // Stream type 0 shows the main stream label and any other value the sub stream label; zoom
        // type 1 selects the zoom button.
        MenuState state = previewFragment.getMenuState();
        ((TextView) root.findViewById(R.id.preview_menu_stream)).setText(state.getStreamType() == 0
                ? R.string.preview_menu_stream_main : R.string.preview_menu_stream_sub);
        root.findViewById(R.id.preview_menu_record).setSelected(presenter().isRecording());
        root.findViewById(R.id.preview_menu_sound).setSelected(presenter().isSoundOn());
        root.findViewById(R.id.preview_menu_talk).setSelected(presenter().isTalking());
        root.findViewById(R.id.preview_menu_ptz).setSelected(presenter().isPtzMode());
        root.findViewById(R.id.preview_menu_zoom).setSelected(state.getZoomType() == 1);
        for (int id : MAIN_IDS) {
            root.findViewById(id).setEnabled(enabled);
        }
    }

    public void updateLayout(int layout) {
        // For example, 9 selects preview_layout_9 and deselects the other three layout buttons.
        this.layout = layout;
        refresh();
    }

    public void updateStreamType(int streamType) {
        refresh();
    }

    public void updateZoomType(int zoomType) {
        refresh();
    }

    public void updatePtzMode(int ptzMode) {
        refresh();
    }

    /** Landscape: the vertical menu takes over and the bottom menu's container goes. */
    public void hideMenu() {
        // Hides the container that holds the panel rather than the panel's own view; it does
        // nothing before the view is inflated or after it is detached.
        if (root != null && root.getParent() instanceof View) {
            ((View) root.getParent()).setVisibility(View.GONE);
        }
    }
}
