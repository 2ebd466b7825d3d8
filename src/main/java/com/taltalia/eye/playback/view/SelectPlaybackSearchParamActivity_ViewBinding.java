/*
 * The constructor binds twelve view fields of the target and gives the six views in CLICK_IDS a
 * click listener that calls onViewClicked. unbind reverses both steps: it nulls the fields and
 * removes the listeners held in clickViews. Some views, such as the select-channels and start-time
 * rows, are looked up twice, once as a field and once for the click.
 */
package com.taltalia.eye.playback.view;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ramona0.eye.R;

/**
 * Binds SelectPlaybackSearchParamActivity's views and routes its six clickable rows to
 * onViewClicked. Every view is required.
 */
public class SelectPlaybackSearchParamActivity_ViewBinding implements Unbinder {
    /**
     * clickViews[i] holds the view for CLICK_IDS[i]. Each of these views gets the same click
     * listener.
     */
    private static final int[] CLICK_IDS = {R.id.device_rl_end_time, R.id.device_rl_select_channels, R.id.device_rl_start_time,
            R.id.rl_channel_type, R.id.to_playback, R.id.playback_rl_search_date};
    private SelectPlaybackSearchParamActivity target;
    /**
     * Kept so unbind can detach the listeners without looking the views up again.
     */
    private final View[] clickViews = new View[CLICK_IDS.length];

    @UiThread
    public SelectPlaybackSearchParamActivity_ViewBinding(final SelectPlaybackSearchParamActivity target, View source) {
        this.target = target;

        // A view that is missing or of another type makes the lookup throw, and the quoted text
        // names the field in the error.
        target.llParent = Utils.findRequiredViewAsType(source, R.id.playback_ll_select_search_param, "field 'llParent'", LinearLayout.class);
        target.rlSelectChannels = Utils.findRequiredViewAsType(source, R.id.device_rl_select_channels, "field 'rlSelectChannels'", RelativeLayout.class);
        target.rlStartTime = Utils.findRequiredViewAsType(source, R.id.device_rl_start_time, "field 'rlStartTime'", RelativeLayout.class);
        target.rlEndTime = Utils.findRequiredViewAsType(source, R.id.device_rl_end_time, "field 'rlEndTime'", RelativeLayout.class);
        target.tvChannelName = Utils.findRequiredViewAsType(source, R.id.device_tv_select_channels, "field 'tvChannelName'", TextView.class);
        target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.device_tv_end_time, "field 'tvEndTime'", TextView.class);
        target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.device_tv_start_time, "field 'tvStartTime'", TextView.class);
        target.btSearch = Utils.findRequiredViewAsType(source, R.id.to_playback, "field 'btSearch'", Button.class);
        target.tvSearchType = Utils.findRequiredViewAsType(source, R.id.tv_type_name, "field 'tvSearchType'", TextView.class);
        target.rlSearchType = Utils.findRequiredViewAsType(source, R.id.rl_channel_type, "field 'rlSearchType'", RelativeLayout.class);
        target.rlSearchDate = Utils.findRequiredViewAsType(source, R.id.playback_rl_search_date, "field 'rlSearchDate'", RelativeLayout.class);
        target.tvSearchDate = Utils.findRequiredViewAsType(source, R.id.playback_tv_search_date, "field 'tvSearchDate'", TextView.class);
        for (int i = 0; i < CLICK_IDS.length; i++) {
            clickViews[i] = Utils.findRequiredView(source, CLICK_IDS[i], "method 'onViewClicked'");
            // Butterknife's debouncing listener drops a repeat click that arrives before the main
            // thread enables clicks again, so a double tap reaches onViewClicked once.
            clickViews[i].setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onViewClicked(v);
                }
            });
        }
    }

    /**
     * Single use: a second call throws. The fields are nulled and the listeners detached.
     */
    @Override
    public void unbind() {
        SelectPlaybackSearchParamActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first means a second unbind finds null and throws.
        this.target = null;

        target.llParent = null;
        target.rlSelectChannels = null;
        target.rlStartTime = null;
        target.rlEndTime = null;
        target.tvChannelName = null;
        target.tvEndTime = null;
        target.tvStartTime = null;
        target.btSearch = null;
        target.tvSearchType = null;
        target.rlSearchType = null;
        target.rlSearchDate = null;
        target.tvSearchDate = null;
        // Removing the listeners stops the views from keeping a reference to the activity through
        // the click callback.
        for (View view : clickViews) {
            view.setOnClickListener(null);
        }
    }
}
