/*
 * Connects PhotoPagerActivity's annotated fields and click method to the views of its inflated
 * layout. The constructor looks up each required view by id, stores it in the activity's field,
 * and routes clicks on the share and delete buttons to onViewClicked through debouncing listeners.
 * unbind undoes all of this and may run only once. The base class handles the title bar part first
 * in its constructor and last in unbind.
 */
package com.taltalia.eye.file.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltalia.eye.publico.base.TitlebarBaseActivity_ViewBinding;
import com.taltalia.eye.publico.widget.HackyViewPager;
import com.ramona0.eye.R;

public class PhotoPagerActivity_ViewBinding extends TitlebarBaseActivity_ViewBinding {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private PhotoPagerActivity target;

  /**
   * The clickable views are kept so that unbind can take their listeners off again.
   */
  private View shareView;
  private View deleteView;

  @UiThread
  public PhotoPagerActivity_ViewBinding(PhotoPagerActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The lookup throws if the id is missing or the view has a different type, and the quoted text
    // names the field in that error.
    target.pagerPhoto = Utils.findRequiredViewAsType(source, R.id.pager_file_photo, "field 'pagerPhoto'", HackyViewPager.class);
    view = Utils.findRequiredView(source, R.id.iv_file_photo_pager_share, "field 'ivShare' and method 'onViewClicked'");
    target.ivShare = Utils.castView(view, R.id.iv_file_photo_pager_share, "field 'ivShare'", ImageView.class);
    shareView = view;
    // Butter Knife's debouncing listener drops a click that closely follows another, on top of the
    // activity's own fast-click check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_file_photo_pager_delete, "field 'ivDelete' and method 'onViewClicked'");
    target.ivDelete = Utils.castView(view, R.id.iv_file_photo_pager_delete, "field 'ivDelete'", ImageView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.llBottomMenu = Utils.findRequiredViewAsType(source, R.id.ll_file_bottom_menu, "field 'llBottomMenu'", LinearLayout.class);
    target.rlGlobalView = Utils.findRequiredViewAsType(source, R.id.rl_file_global_view, "field 'rlGlobalView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PhotoPagerActivity target = this.target;
    // A second call to unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pagerPhoto = null;
    target.ivShare = null;
    target.ivDelete = null;
    target.llBottomMenu = null;
    target.rlGlobalView = null;

    // Removing the listeners stops the views from keeping a reference to the activity after
    // unbind.
    shareView.setOnClickListener(null);
    shareView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;

    super.unbind();
  }
}
