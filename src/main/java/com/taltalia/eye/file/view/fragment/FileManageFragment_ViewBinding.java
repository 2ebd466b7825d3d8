/*
 * Binds the file manager's grid, bottom menu and four action icons onto FileManageFragment's
 * fields, and sends clicks on select-all, save, share and delete to its onViewClicked. Each
 * clickable view is also kept in a private field, so that unbind can remove its listener. unbind
 * first nulls the fragment's fields, then detaches the listeners, and only then releases the base
 * titlebar binding. Calling it a second time throws.
 */
package com.taltalia.eye.file.view.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltalia.eye.publico.base.TitlebarBaseFragment_ViewBinding;
import com.taltalia.eye.publico.widget.stickygridheaders.StickyGridHeadersGridView;
import com.ramona0.eye.R;

public class FileManageFragment_ViewBinding extends TitlebarBaseFragment_ViewBinding {
    private FileManageFragment target;

    private View allSelectView;
    private View saveLocalView;
    private View shareView;
    private View deleteView;

    @UiThread
    public FileManageFragment_ViewBinding(FileManageFragment target, View source) {
        super(target, source);
        this.target = target;

        // A missing or wrongly typed id throws here, with the quoted field name in the message.
        target.sgvFileGrid = Utils.findRequiredViewAsType(source, R.id.sgv_file_file_grid, "field 'sgvFileGrid'", StickyGridHeadersGridView.class);
        View view = Utils.findRequiredView(source, R.id.iv_file_all_select, "field 'ivAllSelect' and method 'onViewClicked'");
        target.ivAllSelect = Utils.castView(view, R.id.iv_file_all_select, "field 'ivAllSelect'", ImageView.class);
        allSelectView = view;
        // These clicks pass through a debouncing filter here and then through the fragment's own
        // fast-click check in onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.file_iv_save_local, "field 'ivSave' and method 'onViewClicked'");
        target.ivSave = Utils.castView(view, R.id.file_iv_save_local, "field 'ivSave'", ImageView.class);
        saveLocalView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_file_share, "field 'ivShare' and method 'onViewClicked'");
        target.ivShare = Utils.castView(view, R.id.iv_file_share, "field 'ivShare'", ImageView.class);
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_file_delete, "field 'ivDelete' and method 'onViewClicked'");
        target.ivDelete = Utils.castView(view, R.id.iv_file_delete, "field 'ivDelete'", ImageView.class);
        deleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The bottom menu is looked up but gets no click listener, so no view reference is kept
        // for it.
        target.llBottomMenu = Utils.findRequiredViewAsType(source, R.id.ll_file_bottom_menu, "field 'llBottomMenu'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        FileManageFragment target = this.target;
        // target doubles as the cleared flag, so a repeated unbind fails here before touching any
        // view.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.sgvFileGrid = null;
        target.ivAllSelect = null;
        target.ivSave = null;
        target.ivShare = null;
        target.ivDelete = null;
        target.llBottomMenu = null;

        // Each listener refers to the fragment, so it is detached before the kept view is dropped.
        allSelectView.setOnClickListener(null);
        allSelectView = null;
        saveLocalView.setOnClickListener(null);
        saveLocalView = null;
        shareView.setOnClickListener(null);
        shareView = null;
        deleteView.setOnClickListener(null);
        deleteView = null;

        super.unbind();
    }
}
