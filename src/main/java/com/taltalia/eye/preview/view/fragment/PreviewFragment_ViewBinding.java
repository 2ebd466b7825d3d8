/*
 * Binds the preview page's own views onto its fields after the base play window binding has bound
 * the shared ones. Each lookup is required, so a missing view or a view of another type fails the
 * bind. unbind clears these fields and then hands over to the base class, so the two levels set up
 * and tear down in mirror order.
 */
package com.taltalia.eye.preview.view.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.ramona0.eye.R;
import com.taltalia.eye.play.view.fragment.PlayWindowBaseFragment_ViewBinding;
import com.taltalia.eye.preview.widget.PreviewLayout;
import com.taltalia.eye.preview.widget.VerticalMenuLayout;
import com.taltalia.eye.preview.widget.WindowMenuLayout;
import com.taltalia.eye.publico.widget.CircleFlowIndicator;
import com.taltalia.eye.publico.widget.HorizontalListView;

public class PreviewFragment_ViewBinding extends PlayWindowBaseFragment_ViewBinding {
    private PreviewFragment target;

    @UiThread
    public PreviewFragment_ViewBinding(PreviewFragment target, View source) {
        // The base class binds its fields first, from the same source view.
        super(target, source);

        this.target = target;

        // The quoted field name appears only in the error raised when the view is missing or not a
        // PreviewLayout.
        target.llPreviewLayout = Utils.findRequiredViewAsType(source, R.id.rl_preview, "field 'llPreviewLayout'", PreviewLayout.class);
        target.hlvDevListView = Utils.findRequiredViewAsType(source, R.id.hlv_dev_list, "field 'hlvDevListView'", HorizontalListView.class);
        target.ivRefreshDev = Utils.findRequiredViewAsType(source, R.id.iv_refresh_dev, "field 'ivRefreshDev'", ImageView.class);
        target.progressDev = Utils.findRequiredViewAsType(source, R.id.progress_dev, "field 'progressDev'", ProgressBar.class);
        target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CircleFlowIndicator.class);
        // Bound as a plain View because only its visibility and layout are used through this
        // field.
        target.layoutDevList = Utils.findRequiredView(source, R.id.layout_dev_list, "field 'layoutDevList'");
        target.llWindowMenu = Utils.findRequiredViewAsType(source, R.id.preview_ll_window_menu, "field 'llWindowMenu'", WindowMenuLayout.class);
        target.mVerticalMenu = Utils.findRequiredViewAsType(source, R.id.menu_vertical, "field 'mVerticalMenu'", VerticalMenuLayout.class);
        target.bottomMenuLayout = Utils.findRequiredView(source, R.id.menu_layout_container, "field 'bottomMenuLayout'");
        target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'tvSpeed'", TextView.class);
    }

    @Override
    public void unbind() {
        PreviewFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first makes a second unbind throw the exception above instead of
        // clearing twice.
        this.target = null;

        target.llPreviewLayout = null;
        target.hlvDevListView = null;
        target.ivRefreshDev = null;
        target.progressDev = null;
        target.indicator = null;
        target.layoutDevList = null;
        target.llWindowMenu = null;
        target.mVerticalMenu = null;
        target.bottomMenuLayout = null;
        target.tvSpeed = null;

        // Runs last, so the base fields are cleared after this level's fields.
        super.unbind();
    }
}
