/*
 * Drives the playback search form and the month calendar activities under Robolectric, and checks
 * the day mask and speed lists they rely on. open builds the form from an intent carrying a choice
 * mode, flags, an empty device map and a starting search date. The form's taps go through
 * PlaybackPages.tap, and each started picker is answered with ShadowActivity.receiveResult. The
 * calendar test first writes record data with DevicePages.cameras, then polls the grid until the
 * days with records show as activated.
 */
package com.taltalia.eye.playback;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.PlayerQueryFile;
import com.ramona0.eye.R;
import com.taltalia.eye.playback.view.SelectPlaybackSearchParamActivity;
import com.taltalia.eye.playback.view.SelectPlaybackTimeActivity;
import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.entity.PlaybackSearchInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.playback.PlaybackControllerImpl;
import mode.ChoiceMode;
import com.taltalia.eye.publico.entity.PlaybackSpeed;
import com.taltalia.eye.publico.entity.RecordQuery;
import com.taltalia.eye.publico.entity.RecordResult;

import static com.taltalia.eye.playback.PlaybackPages.channel;
import static com.taltalia.eye.device.view.DevicePages.cameras;
import static com.taltalia.eye.playback.PlaybackPages.tap;
import static com.taltalia.eye.device.view.DevicePages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playback search form (job 1), the month calendar (job 6) and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackSearchTest {
    /**
     * Rebuilt by open in each test that uses it; the last two tests never touch it.
     */
    private SelectPlaybackSearchParamActivity form;

    /**
     * setup() runs the activity through create, start and resume, so its views exist when this
     * returns. The alarm flag changes the labels, the type list and the result code, which is 202
     * in the alarm test rather than 200.
     */
    private void open(boolean alarm) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPlaybackSearchParamActivity.class)
                .putExtra("choiceMode", ChoiceMode.MULTIPLE).putExtra("isFromPlayback", true).putExtra("selectDevs", new HashMap<>())
                .putExtra("isFromAlarm", alarm)
                .putExtra("searchParam", new PlaybackSearchInfo(255, "2024-05-01 00:00"));
        form = Robolectric.buildActivity(SelectPlaybackSearchParamActivity.class, intent).setup().get();
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private String text(int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    @Test
    public void formPicksChannelsTypeAndDayAndReturnsThem() {
        open(false);
        ShadowActivity shadow = shadowOf(form);
        tap(form.findViewById(R.id.to_playback));
        // With no channel chosen, the submit tap only toasts and the form stays open.
        assertEquals("Please select a channel", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        tap(form.findViewById(R.id.device_rl_select_channels));
        // getNextStartedActivityForResult takes the start off the queue, so the later call at the
        // date row sees the calendar's start.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        ArrayList<Device> channels = new ArrayList<>(Arrays.asList(channel("um1000a", 0, "Cam 1"), channel("um1000a", 1, "Cam 2")));
        shadow.receiveResult(picker, 200, new Intent().putExtra("selectedDevices", channels));
        // With two channels the label shows the first name followed by "...".
        assertEquals("Cam 1...", text(R.id.device_tv_select_channels));

        tap(form.findViewById(R.id.rl_channel_type));
        ListView types = (ListView) form.getSupportFragmentManager().findFragmentByTag("TListDialog").getView();
        assertEquals(4, types.getCount());
        // Item 2 is "Manual". The same choice appears below as the MANUAL record type in the
        // calendar query and as fileType 4 in the form's result.
        types.performItemClick(types.getAdapter().getView(2, null, types), 2, 2);
        assertEquals("Manual", text(R.id.tv_type_name));

        tap(form.findViewById(R.id.playback_rl_search_date));
        Intent calendar = shadow.getNextStartedActivityForResult().intent;
        RecordQuery query = (RecordQuery) calendar.getSerializableExtra("searchFileDaysParam");
        // Month 5 comes from the starting date "2024-05-01 00:00" set in open.
        assertEquals(5, query.getMonth());
        assertEquals(PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_MANUAL, query.getRecordType());
        shadow.receiveResult(calendar, Activity.RESULT_OK, new Intent().putExtra("searchDate", "2024-05-03 00:00"));
        assertEquals("2024-05-03 00:00", text(R.id.playback_tv_search_date));

        tap(form.findViewById(R.id.to_playback));
        assertEquals(200, shadow.getResultCode());
        assertEquals(2, ((List) shadow.getResultIntent().getSerializableExtra("selectedDevices")).size());
        assertEquals(4, shadow.getResultIntent().getIntExtra("fileType", -1));
        assertEquals("2024-05-03 00:00", shadow.getResultIntent().getStringExtra("searchDate"));
    }

    @Test
    public void alarmFormShowsTheAlarmTypeAndReturnsIt() {
        open(true);
        assertEquals("All alarms", text(R.id.tv_type_name));
        assertEquals("Search video", text(R.id.to_playback));
        tap(form.findViewById(R.id.rl_channel_type));
        ListView types = (ListView) form.getSupportFragmentManager().findFragmentByTag("TListDialog").getView();
        // In alarm mode item 2 of the list is "Video blind", which comes back as fileType 3.
        types.performItemClick(types.getAdapter().getView(2, null, types), 2, 2);
        assertEquals("Video blind", text(R.id.tv_type_name));

        ShadowActivity shadow = shadowOf(form);
        tap(form.findViewById(R.id.device_rl_select_channels));
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 201,
                new Intent().putExtra("selectedDevices", new ArrayList<>(Arrays.asList(channel("um1000a", 1, "Cam 2")))));
        tap(form.findViewById(R.id.to_playback));
        // The picker answered with 201, and the alarm form finishes with 202.
        assertEquals(202, shadow.getResultCode());
        assertEquals(3, shadow.getResultIntent().getIntExtra("fileType", -1));
    }

    /**
     * Adapter item 0 holds an Integer; subtracting it from the day gives the grid position. For
     * example, if item 0 were -2, day 17 would map to position 19.
     */
    private static int dayAt(GridView grid, int day) {
        return day - (Integer) grid.getAdapter().getItem(0);
    }

    private static boolean marked(GridView grid, int day) {
        // Builds a fresh cell view for that position and reads its activated state.
        return grid.getAdapter().getView(dayAt(grid, day), null, grid).isActivated();
    }

    @Test
    public void calendarMarksRecordDaysAndReturnsThePickedOne() throws Exception {
        // Two records, on 3 May (channel 1) and 17 May (channel 2); the current date, 10 May, has
        // none.
        cameras("device um1000a 192.0.2.10 5801 admin good 2 online lan",
                "record um1000a 1 2024-05-03T08:00:00 2024-05-03T09:00:00 timer",
                "record um1000a 2 2024-05-17T10:00:00 2024-05-17T10:30:00 alarm");
        RecordQuery query = new RecordQuery();
        query.setDevice(channel("um1000a", 0, "Cam 1"));
        query.setChanMask(0, 0, 1);
        query.setCurrentDate("2024-05-10 08:00", "yyyy-MM-dd HH:mm");
        query.setFileType(PlayerQueryFile.NPC_D_MON_FILE_TYPE_RECORD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPlaybackTimeActivity.class)
                .putExtra("searchFileDaysParam", query);
        SelectPlaybackTimeActivity calendar = Robolectric.buildActivity(SelectPlaybackTimeActivity.class, intent).setup().get();
        GridView grid = calendar.findViewById(R.id.playback_gv_days);
        // Marks appear only after the day query finishes, so the first check polls. The next two
        // checks rely on that query having completed.
        waitFor(() -> marked(grid, 3));
        assertTrue(marked(grid, 17));
        assertFalse(marked(grid, 10));
        // A null view is passed; the calendar still finishes and returns the picked day at 00:00.
        grid.performItemClick(null, dayAt(grid, 17), 0);
        assertTrue(calendar.isFinishing());
        assertEquals("2024-05-17 00:00", shadowOf(calendar).getResultIntent().getStringExtra("searchDate"));
    }

    @Test
    public void dayMaskMarksTheDaysOfItsSetBits() {
        RecordQuery query = new RecordQuery();
        query.setCurrentDate("2024-02-10 00:00", "yyyy-MM-dd HH:mm");
        RecordResult result = new RecordResult(1);
        // Per the assertions, bits 0 and 2 of byte 0 give days 1 and 3. Bit 5 of byte 3 would be
        // day 30, which February 2024 lacks, so only two keys remain.
        result.setData(new byte[]{0x05, 0, 0, 0x20});
        result.applyMask(query);
        assertEquals(2, result.getResults().size());
        assertTrue(result.getResults().containsKey("20240201") && result.getResults().containsKey("20240203"));
    }

    @Test
    public void speedListsGoFromNormalToSixteenTimes() {
        // The context-loading list starts with the "Normal speed" label and ends at index 5 with
        // x16, direction -2. The plain list has speed 4 with direction 1 at index 4.
        PlaybackSpeed[] rewind = new PlaybackControllerImpl().loadSpeedItems(RuntimeEnvironment.getApplication());
        assertEquals("Normal speed", rewind[0].getLabel());
        assertEquals(-2, rewind[5].getDirection());
        assertEquals("x16", rewind[5].getLabel());
        PlaybackSpeed[] forward = new PlaybackControllerImpl().getSpeedItems();
        assertTrue(forward[0].isSame(PlaybackSpeed.NORMAL));
        assertEquals(1, forward[4].getDirection());
        assertEquals(4, forward[4].getSpeed());
    }
}
