/*
 * Binds SelectPlaybackChannelActivity's views by id and routes clicks on back, add, confirm,
 * preview and the show-mode container to its onViewClicked through debouncing listeners. The
 * constructor fills the target's fields and keeps each clickable view in its own field. unbind
 * later clears those fields and listeners, and it throws if called a second time.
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

public class SelectPlaybackChannelActivity_ViewBinding implements Unbinder {
    private SelectPlaybackChannelActivity target;

    /**
     * Clickable views are kept here apart from the target's fields, because unbind nulls those
     * fields before it detaches the listeners.
     */
    private View viewIvBack;
    private View viewIvAdd;
    private View viewIvConfirm;
    private View viewBtToPreview;
    private View viewLlShowMode;

    @UiThread
    public SelectPlaybackChannelActivity_ViewBinding(
            final SelectPlaybackChannelActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent from the layout. Its message names the field
        // and method that needed the view.
        view = Utils.findRequiredView(source, R.id.device_iv_back, "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = Utils.castView(view, R.id.device_iv_back, "field 'ivBack'", ImageView.class);
        viewIvBack = view;
        // The debouncing listener drops a repeated click that arrives before the previous one has
        // been handled, so rapid taps reach onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.device_iv_add, "field 'ivAdd' and method 'onViewClicked'");
        target.ivAdd = Utils.castView(view, R.id.device_iv_add, "field 'ivAdd'", ImageView.class);
        viewIvAdd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.device_iv_confirm, "field 'ivConfirm' and method 'onViewClicked'");
        target.ivConfirm = Utils.castView(view, R.id.device_iv_confirm, "field 'ivConfirm'", ImageView.class);
        viewIvConfirm = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // These views take no clicks, so they are only looked up and cast.
        target.rgOption = Utils.findRequiredViewAsType(source, R.id.device_rg_option, "field 'rgOption'", RadioGroup.class);
        target.rbOptionDevice = Utils.findRequiredViewAsType(source, R.id.device_rb_option_channel_list, "field 'rbOptionDevice'", RadioButton.class);
        target.rbOptionCollectChannel = Utils.findRequiredViewAsType(source, R.id.device_rb_option_collect_channel, "field 'rbOptionCollectChannel'", RadioButton.class);
        target.ivShowMode = Utils.findRequiredViewAsType(source, R.id.device_iv_show_mode, "field 'ivShowMode'", ImageView.class);
        target.elvChannelList = Utils.findRequiredViewAsType(source, R.id.device_elv_channel_list, "field 'elvChannelList'", ExpandableListView.class);
        view = Utils.findRequiredView(source, R.id.device_bt_to_preview, "field 'btToPreview' and method 'onViewClicked'");
        target.btToPreview = Utils.castView(view, R.id.device_bt_to_preview, "field 'btToPreview'", Button.class);
        viewBtToPreview = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.llParent = Utils.findRequiredViewAsType(source, R.id.device_ll_select_channel_parent, "field 'llParent'", LinearLayout.class);
        // The show-mode container has no field on the target, only the click binding.
        view = Utils.findRequiredView(source, R.id.device_ll_show_mode, "method 'onViewClicked'");
        viewLlShowMode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Taking a local copy lets target be nulled at once, so any later call finds null and
        // throws.
        SelectPlaybackChannelActivity t = target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        // Nulling the fields drops the activity's references to the layout's views.
        t.ivBack = null;
        t.ivAdd = null;
        t.ivConfirm = null;
        t.rgOption = null;
        t.rbOptionDevice = null;
        t.rbOptionCollectChannel = null;
        t.ivShowMode = null;
        t.elvChannelList = null;
        t.btToPreview = null;
        t.llParent = null;

        // Each listener is removed before the view reference is dropped. Without this the views
        // would keep holding the activity through their listeners.
        viewIvBack.setOnClickListener(null);
        viewIvBack = null;
        viewIvAdd.setOnClickListener(null);
        viewIvAdd = null;
        viewIvConfirm.setOnClickListener(null);
        viewIvConfirm = null;
        viewBtToPreview.setOnClickListener(null);
        viewBtToPreview = null;
        viewLlShowMode.setOnClickListener(null);
        viewLlShowMode = null;
    }
}
