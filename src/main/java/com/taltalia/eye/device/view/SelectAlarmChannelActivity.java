package com.taltalia.eye.device.view;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.taltalia.eye.publico.base.TitlebarBaseActivity;
import com.ramona0.eye.R;

import mvp.IPresenter;

/**
 * Picks the smart alarm types (human, vehicle, licence plate) of an alarm channel. The views are
 * bound by SelectAlarmChannelActivity_ViewBinding.
 */
public class SelectAlarmChannelActivity extends TitlebarBaseActivity<IPresenter> {

    @BindView(R.id.alarm_ll_smart_alarms)
    LinearLayout llSmartAlarms;
    @BindView(R.id.alarm_cb_type_humanoid)
    CheckBox cbHumanoid;
    @BindView(R.id.alarm_cb_type_vehicle)
    CheckBox cbVehicle;
    @BindView(R.id.alarm_cb_type_license_plate)
    CheckBox cbLicensePlate;

    @Override
    public int getLayoutId() {
        return R.layout.alarm_activity_select_channel;
    }
}
