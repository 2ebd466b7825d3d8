/*
 * Binds the title bar view of a TitlebarBaseActivity onto mTitlebar and clears it again on unbind.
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
 * Binds the title bar of a TitlebarBaseActivity; the screens' own bindings extend it.
 */
public class TitlebarBaseActivity_ViewBinding implements Unbinder {
  private TitlebarBaseActivity target;

  @UiThread
  public TitlebarBaseActivity_ViewBinding(TitlebarBaseActivity target) {
    // Without an explicit source view, the whole window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TitlebarBaseActivity_ViewBinding(TitlebarBaseActivity target, View source) {
    this.target = target;
    target.mTitlebar = Utils.findRequiredViewAsType(source, R.id.publico_titlebar, "field 'mTitlebar'", CommonTitleBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TitlebarBaseActivity target = this.target;
    // A second unbind throws because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitlebar = null;
  }
}
