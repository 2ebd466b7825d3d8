/*
 * Binds PlayBackBottomMenuPanel's three annotated views through ButterKnife. The constructor finds
 * each required view, casts it into the panel's field, keeps the view and installs a debouncing
 * click listener that forwards to onViewClicked. unbind reverses all of this once.
 */
package com.taltalia.eye.playback.view.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltalia.eye.publico.widget.BadgeImageView;
import com.ramona0.eye.R;

public class PlayBackBottomMenuPanel_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind can be detected.
   */
  private PlayBackBottomMenuPanel target;

  /**
   * Views are kept separately so that unbind can detach their listeners after the target's fields
   * are cleared.
   */
  private View viewRewindSpeed;

  private View viewForwardSpeed;

  private View viewJumpPreview;

  @UiThread
  public PlayBackBottomMenuPanel_ViewBinding(final PlayBackBottomMenuPanel target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from source; the text names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.playback_iv_menu_rewind_speed, "field 'ivRewindSpeed' and method 'onViewClicked'");
    target.ivRewindSpeed = Utils.castView(view, R.id.playback_iv_menu_rewind_speed, "field 'ivRewindSpeed'", BadgeImageView.class);
    viewRewindSpeed = view;
    // DebouncingOnClickListener filters rapid repeated taps before they reach onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.playback_iv_menu_forward_speed, "field 'ivForwardSpeed' and method 'onViewClicked'");
    target.ivForwardSpeed = Utils.castView(view, R.id.playback_iv_menu_forward_speed, "field 'ivForwardSpeed'", BadgeImageView.class);
    viewForwardSpeed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.playback_iv_menu_jump_preview, "field 'ivJumpPreview' and method 'onViewClicked'");
    target.ivJumpPreview = Utils.castView(view, R.id.playback_iv_menu_jump_preview, "field 'ivJumpPreview'", ImageView.class);
    viewJumpPreview = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    PlayBackBottomMenuPanel target = this.target;
    // Calling unbind twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivRewindSpeed = null;
    target.ivForwardSpeed = null;
    target.ivJumpPreview = null;

    // Listeners are removed so the views no longer call into the panel.
    viewRewindSpeed.setOnClickListener(null);
    viewRewindSpeed = null;
    viewForwardSpeed.setOnClickListener(null);
    viewForwardSpeed = null;
    viewJumpPreview.setOnClickListener(null);
    viewJumpPreview = null;
  }
}
