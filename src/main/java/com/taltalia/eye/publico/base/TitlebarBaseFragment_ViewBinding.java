/*
 * Finds the CommonTitleBar with id publico_titlebar in the inflated view and stores it in the
 * fragment's titleBar; unbind clears the field again.
 */
package com.taltalia.eye.publico.base;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ramona0.eye.R;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

/**
 * Binds the title bar of a TitlebarBaseFragment; the pages' own bindings extend it.
 */
public class TitlebarBaseFragment_ViewBinding implements Unbinder {
  private TitlebarBaseFragment target;

  @UiThread
  public TitlebarBaseFragment_ViewBinding(TitlebarBaseFragment target, View source) {
    this.target = target;
    // Throws if the id is missing or the view is not a CommonTitleBar, naming the field in the
    // message.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.publico_titlebar, "field 'titleBar'", CommonTitleBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TitlebarBaseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a second unbind throw instead of running twice.
    this.target = null;

    target.titleBar = null;
  }
}
