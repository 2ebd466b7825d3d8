/*
 * Checks that SelectAlarmChannelActivity binds its smart-alarm block and its vehicle box, and that
 * its humanoid and licence-plate boxes can be ticked.
 */
package com.taltalia.eye.device.view;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ramona0.eye.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectAlarmChannelActivityTest {

    /** The binding binds the smart-alarm block and its three boxes, which can be ticked. */
    @Test
    public void bindsTheSmartAlarmBoxes() {
        SelectAlarmChannelActivity activity = Robolectric.buildActivity(SelectAlarmChannelActivity.class).setup().get();
        assertSame(activity.findViewById(R.id.alarm_ll_smart_alarms), activity.llSmartAlarms);
        assertSame(activity.findViewById(R.id.alarm_cb_type_vehicle), activity.cbVehicle);
        // Ticking two boxes leaves the third unticked, so the boxes are independent.
        activity.cbHumanoid.performClick();
        activity.cbLicensePlate.performClick();
        assertTrue(activity.cbHumanoid.isChecked() && activity.cbLicensePlate.isChecked() && !activity.cbVehicle.isChecked());
    }
}
