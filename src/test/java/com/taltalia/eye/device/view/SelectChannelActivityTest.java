/*
 * Exercises SelectChannelActivity in multiple-pick mode and in grid single-pick mode. Devices are
 * added straight to the account through ClientCore, and the After step clears them. The static
 * helpers are shared with the playback picker test. showGroup waits for the asynchronous device
 * list and expands one device's group. layout forces a full-size layout so rows exist as child
 * views, tapChild taps a child row as the user would, and ids reads the returned picks. The test
 * expects channel ids of the form node id times 1000 plus the channel number.
 */
package com.taltalia.eye.device.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.Player.web.websocket.ClientCore;
import com.ramona0.eye.R;
import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.entity.DeviceGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mode.ChoiceMode;

/**
 * The live-preview picker: opened with the windows' channels, it adds picks up to its limit and
 * returns them all.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectChannelActivityTest {

    @After
    public void clearAccount() {
        DevicePages.clearAccount();
    }

    /** Waits for the device list load, lays the screen out and gives the group of this device. */
    static int showGroup(Activity activity, int deviceId) throws InterruptedException {
        ExpandableListView list = activity.findViewById(R.id.device_elv_channel_list);
        // The list loads in the background, so this polls up to 200 times with a 20 ms sleep each
        // time, about four seconds, before giving up.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
                Device device = ((DeviceGroup) list.getExpandableListAdapter().getGroup(g)).getDevice();
                // Groups are matched by the device id string, which equals the node id given by
                // addDevice.
                if (device != null && String.valueOf(deviceId).equals(device.getDeviceId())) {
                    list.expandGroup(g);
                    // Expanding only changes the adapter; the child rows exist as views only after
                    // a measure and layout.
                    layout(activity);
                    return g;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no group of " + deviceId);
    }

    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // An exact 720 by 4000 size is tall enough that every row here is laid out, so getChildAt
        // can reach any of them.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 4000);
    }

    /** Taps the row of a group's child, as the user does. */
    static void tapChild(Activity activity, int group, int child) {
        ExpandableListView list = activity.findViewById(R.id.device_elv_channel_list);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // Child views are indexed from the first visible row, so the flat position is shifted by
        // it.
        View row = list.getChildAt(flat - list.getFirstVisiblePosition());
        list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
        layout(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> ids(Activity activity) {
        List<String> ids = new ArrayList<>();
        // The picks come back in the "selectedDevices" extra as a list of Device, and their ids
        // keep that list's order.
        for (Object o : (List) shadowOf(activity).getResultIntent().getSerializableExtra("selectedDevices")) {
            ids.add(((Device) o).getDeviceId());
        }
        return ids;
    }

    @Test
    public void picksUpToTheLimitAndReturnsTheChannels() throws Exception {
        // A 5-channel recorder. If addDevice returns 7, its channels are 7001 to 7005.
        int id = ClientCore.getInstance().addDevice("LiveNvr", 0, 2, "um-live", "", 0, "admin", "", 5, 0, null);
        Device shown = new Device();
        shown.setDeviceId(String.valueOf(id * 1000 + 1));
        // The preview page passes its windows as a ConcurrentHashMap.
        Map<Integer, Device> windows = new ConcurrentHashMap<>();
        windows.put(0, shown);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectChannelActivity.class)
                .putExtra("choiceMode", ChoiceMode.MULTIPLE)
                .putExtra("isFromPlayback", true)
                .putExtra("checkZeroChannelAbility", true)
                .putExtra("selectDevs", (java.io.Serializable) windows);
        SelectChannelActivity activity = Robolectric.buildActivity(SelectChannelActivity.class, intent).setup().get();
        int group = showGroup(activity, id);

        // The taps pick channels 2 to 5. With channel 1 already held, the limit of 4 is reached at
        // channel 4, and the tap on channel 5 is refused with the toast.
        for (int child = 1; child < 5; child++) {
            tapChild(activity, group, child);
        }
        assertEquals("At most 4 channels can be selected", ShadowToast.getTextOfLatestToast());
        // A look at the favourites and back keeps the picks.
        activity.findViewById(R.id.device_rb_option_collect_channel).performClick();
        activity.findViewById(R.id.device_rb_option_channel_list).performClick();

        activity.findViewById(R.id.device_iv_confirm).performClick();
        // The bound click listener takes clicks again once the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // A confirmed multiple pick returns 200 with all four channels, the one passed in first.
        assertEquals(200, shadowOf(activity).getResultCode());
        List<String> expected = new ArrayList<>();
        for (int c = 1; c <= 4; c++) {
            expected.add(String.valueOf(id * 1000 + c));
        }
        assertEquals(expected, ids(activity));
    }

    @Test
    public void gridModeShowsAndPicksEveryChannel() throws Exception {
        // Switching to grid mode before the group loads shows all 7 channels as grid cells.
        int id = ClientCore.getInstance().addDevice("GridNvr", 0, 2, "um-grid", "", 0, "admin", "", 7, 0, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectChannelActivity.class)
                .putExtra("choiceMode", ChoiceMode.SINGLE);
        SelectChannelActivity activity = Robolectric.buildActivity(SelectChannelActivity.class, intent).setup().get();
        activity.findViewById(R.id.device_ll_show_mode).performClick();
        showGroup(activity, id);

        GridView grid = activity.findViewById(R.id.device_gv_channel_grid);
        assertEquals(7, grid.getChildCount());
        // In single mode, tapping cell 6 picks channel 7 and returns at once with 201, with no
        // confirm step.
        grid.performItemClick(grid.getChildAt(6), 6, 6);
        assertEquals(201, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(String.valueOf(id * 1000 + 7)), ids(activity));
    }
}
