/*
 * Looks up the views of the channel-selection screen, stores them in the activity's fields, and
 * routes clicks on five views to onViewClicked; unbind undoes both. The constructor must run after
 * the layout exists, because every lookup is required. unbind clears the fields first, then
 * detaches the listeners from the views it kept, and may run only once.
 */
package com.taltalia.eye.device.view;

import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ramona0.eye.R;

public class SelectChannelActivity_ViewBinding implements Unbinder {
    private SelectChannelActivity target;

    /**
     * Kept only so unbind can remove the click listeners attached here.
     */
    private View backView;
    private View addView;
    private View confirmView;
    private View previewView;
    private View showModeView;

    @UiThread
    public SelectChannelActivity_ViewBinding(final SelectChannelActivity target, View source) {
        this.target = target;

        View view;
        // A required lookup throws with this description when the id is missing, and castView then
        // checks that the view is an ImageView.
        view = Utils.findRequiredView(source, R.id.device_iv_back, "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = Utils.castView(view, R.id.device_iv_back, "field 'ivBack'", ImageView.class);
        backView = view;
        // The debouncing listener passes one click through and ignores rapid repeats, so a double
        // tap does not run onViewClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.device_iv_add, "field 'ivAdd' and method 'onViewClicked'");
        target.ivAdd = Utils.castView(view, R.id.device_iv_add, "field 'ivAdd'", ImageView.class);
        addView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.device_iv_confirm, "field 'ivConfirm' and method 'onViewClicked'");
        target.ivConfirm = Utils.castView(view, R.id.device_iv_confirm, "field 'ivConfirm'", ImageView.class);
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // The radio group, radio buttons and list are bound as fields only; the activity sets
        // their listeners in initListeners.
        target.rgOption = Utils.findRequiredViewAsType(source, R.id.device_rg_option, "field 'rgOption'", RadioGroup.class);
        target.rbOptionDevice = Utils.findRequiredViewAsType(source, R.id.device_rb_option_channel_list, "field 'rbOptionDevice'", RadioButton.class);
        target.rbOptionCollectChannel = Utils.findRequiredViewAsType(source, R.id.device_rb_option_collect_channel, "field 'rbOptionCollectChannel'", RadioButton.class);
        target.ivShowMode = Utils.findRequiredViewAsType(source, R.id.device_iv_show_mode, "field 'ivShowMode'", ImageView.class);
        target.elvChannelList = Utils.findRequiredViewAsType(source, R.id.device_elv_channel_list, "field 'elvChannelList'", ExpandableListView.class);
        view = Utils.findRequiredView(source, R.id.device_bt_to_preview, "field 'btToPreview' and method 'onViewClicked'");
        target.btToPreview = Utils.castView(view, R.id.device_bt_to_preview, "field 'btToPreview'", Button.class);
        previewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.llParent = Utils.findRequiredViewAsType(source, R.id.device_ll_select_channel_parent, "field 'llParent'", LinearLayout.class);
        // The show-mode container has no field and is bound only for its click.
        view = Utils.findRequiredView(source, R.id.device_ll_show_mode, "method 'onViewClicked'");
        showModeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind finds target null and throws. Removing the listeners stops the kept
        // views from reaching the activity.
        SelectChannelActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.ivBack = null;
        target.ivAdd = null;
        target.ivConfirm = null;
        target.rgOption = null;
        target.rbOptionDevice = null;
        target.rbOptionCollectChannel = null;
        target.ivShowMode = null;
        target.elvChannelList = null;
        target.btToPreview = null;
        target.llParent = null;

        backView.setOnClickListener(null);
        backView = null;
        addView.setOnClickListener(null);
        addView = null;
        confirmView.setOnClickListener(null);
        confirmView = null;
        previewView.setOnClickListener(null);
        previewView = null;
        showModeView.setOnClickListener(null);
        showModeView = null;
    }
}
