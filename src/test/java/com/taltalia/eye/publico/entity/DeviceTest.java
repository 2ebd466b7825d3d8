/*
 * Checks that a Device sent as a serializable list extra through a parcelled Intent still counts
 * as the same channel. The copy must be equal, have the same hash code, keep the nested parent
 * node id, and be removable from the list by a freshly built copy. Different ids, or two blank
 * Devices, must be unequal.
 */
package com.taltalia.eye.publico.entity;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    private static Device channel(String id) {
        Device device = new Device();
        device.setDeviceId(id);
        device.setDevicename("Cam " + id);
        // The nested parent node id is set so the copy can show that this field survives the trip.
        device.getPlaynode().node.dwParentNodeId = 5;
        return device;
    }

    @Test
    public void aCopyThroughAnIntentIsTheSameChannel() {
        Intent intent = new Intent();
        ArrayList<Device> selected = new ArrayList<>();
        selected.add(channel("12"));
        intent.putExtra("selectedDevices", selected);
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel; otherwise reading would start after the written data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);

        List<Device> received = (List<Device>) copy.getSerializableExtra("selectedDevices");
        Device repositoryCopy = channel("12");
        assertEquals(repositoryCopy, received.get(0));
        assertEquals(repositoryCopy.hashCode(), received.get(0).hashCode());
        assertEquals(5, received.get(0).getPlaynode().node.dwParentNodeId);
        assertTrue(received.remove(repositoryCopy));
        assertNotEquals(channel("12"), channel("12z"));
        assertNotEquals(new Device(), new Device());
    }
}
