/*
 * Butter Knife binding for this fragment: the constructor sets mPagedDragDropGrid from the view
 * with id gv_windows after the parent bindings, and unbind clears it.
 */
package com.taltalia.eye.play.view.fragment;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.taltalia.eye.publico.base.TitlebarBaseFragment_ViewBinding;
import com.taltalia.eye.publico.widget.playwindow.PagedDragDropGrid;
import com.ramona0.eye.R;

public class PlayWindowBaseFragment_ViewBinding extends TitlebarBaseFragment_ViewBinding {
    private PlayWindowBaseFragment target;

    @UiThread
    public PlayWindowBaseFragment_ViewBinding(PlayWindowBaseFragment target, View source) {
        super(target, source);

        this.target = target;

        // Throws if gv_windows is absent or of another type, so the fragment layout must contain a
        // PagedDragDropGrid.
        target.mPagedDragDropGrid = Utils.findRequiredViewAsType(source, R.id.gv_windows, "field 'mPagedDragDropGrid'", PagedDragDropGrid.class);
    }

    @Override
    public void unbind() {
        PlayWindowBaseFragment target = this.target;
        // Clearing target makes a second unbind fail instead of nulling fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPagedDragDropGrid = null;

        super.unbind();
    }
}
