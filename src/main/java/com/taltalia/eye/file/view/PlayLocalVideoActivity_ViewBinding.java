/*
 * Binds the views of the local video playback screen onto PlayLocalVideoActivity's fields and
 * sends clicks on five of them to its onViewClicked method. The constructor finds each view in the
 * source layout and casts it to the field's type. For each clickable view it also keeps the view
 * in a private field and attaches a debouncing listener. unbind undoes this in one pass: it nulls
 * the activity's fields, detaches every listener through the kept views, and then lets the base
 * titlebar binding release its own views. unbind must follow construction and may run only once.
 */
package com.taltalia.eye.file.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltalia.eye.publico.base.TitlebarBaseActivity_ViewBinding;
import com.ramona0.eye.R;

public class PlayLocalVideoActivity_ViewBinding extends TitlebarBaseActivity_ViewBinding {
    /**
     * Held until unbind; a null here is what marks the binding as already cleared.
     */
    private PlayLocalVideoActivity target;

    /**
     * Kept only so unbind can remove the click listener from each clickable view; views that only
     * fill a field need no such reference.
     */
    private View rlPlayView;
    private View captureView;
    private View pauseView;
    private View soundView;
    private View videoSignView;

    @UiThread
    public PlayLocalVideoActivity_ViewBinding(PlayLocalVideoActivity target, View source) {
        // The base binding takes care of the shared titlebar views, so the lookups below cover
        // only this screen's own views.
        super(target, source);
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has another type,
        // naming the quoted field in the message. The layout must therefore contain every id bound
        // below.
        target.ivPlayWindow = Utils.findRequiredViewAsType(source, R.id.iv_file_play_video_window, "field 'ivPlayWindow'", ImageView.class);
        // Clickable views are first found untyped, so the same View can be stored in a field and
        // also get a listener. The description names the method as well, for the error message.
        View view = Utils.findRequiredView(source, R.id.rl_file_play_view, "field 'rlPlayGlobalView' and method 'onViewClicked'");
        target.rlPlayGlobalView = Utils.castView(view, R.id.rl_file_play_view, "field 'rlPlayGlobalView'", RelativeLayout.class);
        rlPlayView = view;
        // All five listeners forward to the one onViewClicked, which gets the clicked view and can
        // tell them apart by id. The debouncing base class filters rapid repeat clicks before
        // doClick runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.llPlaySeekbar = Utils.findRequiredViewAsType(source, R.id.ll_file_play_video_seekbar, "field 'llPlaySeekbar'", LinearLayout.class);
        target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tv_file_play_video_current_time, "field 'tvCurrentTime'", TextView.class);
        target.sbPlayController = Utils.findRequiredViewAsType(source, R.id.sb_file_play_video_seekbar, "field 'sbPlayController'", SeekBar.class);
        target.tvTotalTime = Utils.findRequiredViewAsType(source, R.id.tv_file_play_video_total_time, "field 'tvTotalTime'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_file_play_video_capture, "field 'ivCapture' and method 'onViewClicked'");
        target.ivCapture = Utils.castView(view, R.id.iv_file_play_video_capture, "field 'ivCapture'", ImageView.class);
        captureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_file_play_video_pause, "field 'ivPause' and method 'onViewClicked'");
        target.ivPause = Utils.castView(view, R.id.iv_file_play_video_pause, "field 'ivPause'", ImageView.class);
        pauseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_file_play_video_sound, "field 'ivSound' and method 'onViewClicked'");
        target.ivSound = Utils.castView(view, R.id.iv_file_play_video_sound, "field 'ivSound'", ImageView.class);
        soundView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.llBottomMenu = Utils.findRequiredViewAsType(source, R.id.ll_file_play_video_bottom_menu, "field 'llBottomMenu'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_file_play_video_video_sign, "field 'ivVideoSign' and method 'onViewClicked'");
        target.ivVideoSign = Utils.castView(view, R.id.iv_file_play_video_video_sign, "field 'ivVideoSign'", ImageView.class);
        videoSignView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        PlayLocalVideoActivity target = this.target;
        // A second call finds target already null and throws, instead of touching views that were
        // already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling these fields stops the activity from holding views of a layout that is being
        // torn down.
        target.ivPlayWindow = null;
        target.rlPlayGlobalView = null;
        target.llPlaySeekbar = null;
        target.tvCurrentTime = null;
        target.sbPlayController = null;
        target.tvTotalTime = null;
        target.ivCapture = null;
        target.ivPause = null;
        target.ivSound = null;
        target.llBottomMenu = null;
        target.ivVideoSign = null;

        // Each listener refers to the activity, so it is removed from its kept view before that
        // reference is dropped.
        rlPlayView.setOnClickListener(null);
        rlPlayView = null;
        captureView.setOnClickListener(null);
        captureView = null;
        pauseView.setOnClickListener(null);
        pauseView = null;
        soundView.setOnClickListener(null);
        soundView = null;
        videoSignView.setOnClickListener(null);
        videoSignView = null;

        // Runs last, so the base titlebar bindings are released after this screen's own views.
        super.unbind();
    }
}
