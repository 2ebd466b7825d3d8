/*
 * Binds four views of the alarm-channel screen to fields of SelectAlarmChannelActivity, on top of
 * the title-bar bindings done by the superclass, and clears them again. The constructor runs the
 * superclass lookups first, then fills the smart-alarm container and the three type check boxes.
 * unbind clears this class's fields before handing over to the superclass, and it may run only
 * once per binding.
 */
package com.taltalia.eye.device.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.taltalia.eye.publico.base.TitlebarBaseActivity_ViewBinding;
import com.ramona0.eye.R;

public class SelectAlarmChannelActivity_ViewBinding extends TitlebarBaseActivity_ViewBinding {
    private SelectAlarmChannelActivity target;

    @UiThread
    public SelectAlarmChannelActivity_ViewBinding(SelectAlarmChannelActivity target, View source) {
        super(target, source);

        this.target = target;

        target.llSmartAlarms = Utils.findRequiredViewAsType(source, R.id.alarm_ll_smart_alarms, "field 'llSmartAlarms'", LinearLayout.class);
        target.cbHumanoid = Utils.findRequiredViewAsType(source, R.id.alarm_cb_type_humanoid, "field 'cbHumanoid'", CheckBox.class);
        target.cbVehicle = Utils.findRequiredViewAsType(source, R.id.alarm_cb_type_vehicle, "field 'cbVehicle'", CheckBox.class);
        target.cbLicensePlate = Utils.findRequiredViewAsType(source, R.id.alarm_cb_type_license_plate, "field 'cbLicensePlate'", CheckBox.class);
    }

    @Override
    public void unbind() {
        SelectAlarmChannelActivity target = this.target;
        // A second unbind finds target already null and throws instead of clearing the fields
        // twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.llSmartAlarms = null;
        target.cbHumanoid = null;
        target.cbVehicle = null;
        target.cbLicensePlate = null;

        super.unbind();
    }
}
