/*
 * Checks that SelectPlaybackChannelActivity, opened with a channel from a playback search, adds
 * channels only from that channel's recorder. It reuses the channel picker test's helpers to find
 * groups, tap rows and read the returned picks. The account devices it adds are cleared after the
 * test.
 */
package com.taltalia.eye.device.view;

import static com.taltalia.eye.device.view.SelectChannelActivityTest.ids;
import static com.taltalia.eye.device.view.SelectChannelActivityTest.showGroup;
import static com.taltalia.eye.device.view.SelectChannelActivityTest.tapChild;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.Player.web.websocket.ClientCore;
import com.ramona0.eye.R;
import com.taltalia.eye.publico.entity.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;

import mode.ChoiceMode;

/**
 * The playback picker keeps the search's channels and takes channels of one recorder only.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectPlaybackChannelActivityTest {

    @After
    public void clearAccount() {
        DevicePages.clearAccount();
    }

    @Test
    public void takesChannelsOfOneRecorderOnly() throws Exception {
        // Two 2-channel recorders. The search result is RecA's channel 1, with its parent node set
        // to RecA, and it is passed in already picked.
        int a = ClientCore.getInstance().addDevice("RecA", 0, 2, "um-a", "", 0, "admin", "", 2, 0, null);
        int b = ClientCore.getInstance().addDevice("RecB", 0, 2, "um-b", "", 0, "admin", "", 2, 0, null);
        Device searched = new Device();
        searched.setDeviceId(String.valueOf(a * 1000 + 1));
        searched.getPlaynode().node.dwParentNodeId = a;
        searched.getPlaynode().node.sNodeName = "RecA 1";
        HashMap<Integer, Device> selected = new HashMap<>();
        selected.put(0, searched);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPlaybackChannelActivity.class)
                .putExtra("choiceMode", ChoiceMode.MULTIPLE)
                .putExtra("isFromPlayback", true)
                .putExtra("selectDevs", selected);
        SelectPlaybackChannelActivity activity = Robolectric.buildActivity(SelectPlaybackChannelActivity.class, intent).setup().get();

        // A RecB channel is refused, and the toast names RecA, the recorder of the channel already
        // held.
        int groupB = showGroup(activity, b);
        tapChild(activity, groupB, 0);
        assertEquals("Only channels of the same device (RecA) can be played back together", ShadowToast.getTextOfLatestToast());

        // Channel 2 of RecA is accepted. Confirming returns 200 with channels 1 and 2 in that
        // order.
        int groupA = showGroup(activity, a);
        tapChild(activity, groupA, 1);
        activity.findViewById(R.id.device_iv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(String.valueOf(a * 1000 + 1), String.valueOf(a * 1000 + 2)), ids(activity));
    }
}
