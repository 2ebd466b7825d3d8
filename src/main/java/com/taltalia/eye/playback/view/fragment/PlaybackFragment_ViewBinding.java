/*
 * Binds PlaybackFragment's own ten views on top of the base window fragment's binding. The
 * constructor lets the superclass bind its fields first, then looks up each required view and
 * casts it into the fragment. unbind clears these fields and then hands off to the superclass.
 */
package com.taltalia.eye.playback.view.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.taltalia.eye.play.view.fragment.PlayWindowBaseFragment_ViewBinding;
import com.ramona0.eye.R;

public class PlaybackFragment_ViewBinding extends PlayWindowBaseFragment_ViewBinding {
  private PlaybackFragment target;

  @UiThread
  public PlaybackFragment_ViewBinding(PlaybackFragment target, View source) {
    // The base class binds its own fields first, and its unbind runs last.
    super(target, source);

    this.target = target;

    // This one is fetched without a type cast, unlike the others below.
    target.layoutTopNavigationBar = Utils.findRequiredView(source, R.id.playback_layout_navigation_bar, "field 'layoutTopNavigationBar'");
    // findRequiredViewAsType throws when the view is missing or is not of the given class.
    target.rbRecord = Utils.findRequiredViewAsType(source, R.id.playback_rb_record, "field 'rbRecord'", RadioButton.class);
    target.rbPhoto = Utils.findRequiredViewAsType(source, R.id.playback_rb_photo, "field 'rbPhoto'", RadioButton.class);
    target.rgNavigation = Utils.findRequiredViewAsType(source, R.id.playback_rg_navigation, "field 'rgNavigation'", RadioGroup.class);
    target.flTimerShaft = Utils.findRequiredViewAsType(source, R.id.playback_fl_timer_shaft, "field 'flTimerShaft'", FrameLayout.class);
    target.llPlaybackParams = Utils.findRequiredViewAsType(source, R.id.playback_ll_playback_params, "field 'llPlaybackParams'", LinearLayout.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.playback_tv_type, "field 'tvType'", TextView.class);
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.playback_tv_start_time, "field 'tvStartTime'", TextView.class);
    target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.playback_tv_end_time, "field 'tvEndTime'", TextView.class);
    target.tvSearchDate = Utils.findRequiredViewAsType(source, R.id.playback_tv_search_date, "field 'tvSearchDate'", TextView.class);
  }

  @Override
  public void unbind() {
    PlaybackFragment target = this.target;
    // Calling unbind a second time throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutTopNavigationBar = null;
    target.rbRecord = null;
    target.rbPhoto = null;
    target.rgNavigation = null;
    target.flTimerShaft = null;
    target.llPlaybackParams = null;
    target.tvType = null;
    target.tvStartTime = null;
    target.tvEndTime = null;
    target.tvSearchDate = null;

    // Called after this class's own fields are cleared, so the base binding is released last.
    super.unbind();
  }
}
