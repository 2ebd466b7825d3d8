/*
 * Robolectric tests that bind the app's list adapters to a real ListView or ExpandableListView
 * inside one plain activity, lay the list out at a fixed size so rows are actually created, and
 * then read the rows' text, colours and icons. Small builders make alarms, devices and device
 * groups with only the fields these adapters read, and show() does the measure and layout pass
 * that makes a list create its child rows. The alarm tests also go through AlarmStateCache, whose
 * read marks decide a row's colour and which the adapter's removals must update.
 */
package app.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ramona0.eye.R;
import com.taltalia.eye.App;
import com.taltalia.eye.publico.entity.AlarmEntity;
import com.taltalia.eye.publico.entity.AlarmSource;
import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.entity.DeviceChild;
import com.taltalia.eye.publico.entity.DeviceGroup;
import com.velvelix.mvpart.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import about.feature.FeatureListAdapter;
import app.devicelist.DeviceTreeAdapter;
import cache.AlarmStateCache;
import mode.ChoiceMode;

/**
 * The component adapters, each in a screen of the app with data given here, show their rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentAdaptersTest {
    /**
     * Text colours an alarm row uses for read and unread alarms; the tests compare a row's
     * getCurrentTextColor against these.
     */
    private static final int READ = Color.parseColor("#767575");
    private static final int UNREAD = Color.parseColor("#ee1d24");

    /**
     * A fresh activity, built in setUp for each test, hosts every list and is the context handed
     * to the adapters.
     */
    private Activity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Lists create child rows only during layout, so the decor view is measured and laid out at
     * 720 by 2400 pixels, tall enough that every row of these small data sets is on screen and
     * getChildCount equals the number of rows.
     */
    private void show(View list) {
        host.setContentView(list);
        View root = host.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2400);
    }

    /**
     * Wraps an adapter in a new ListView and lays it out; calling it again after the data changes
     * gives rows built from the adapter's current data.
     */
    private ListView listOf(ListAdapter adapter) {
        ListView list = new ListView(host);
        list.setAdapter(adapter);
        show(list);
        return list;
    }

    /**
     * Reads the text of the TextView with the given id inside a row; a row lacking that view fails
     * the test with an exception.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Every alarm gets the same parent name and info string; the info's num=3 is what an I/O alarm
     * row shows as its port.
     */
    private static AlarmEntity alarm(String id, String ym, int section, int event, String time) {
        AlarmEntity alarm = new AlarmEntity();
        alarm.alarm_id = id;
        alarm.YM = ym;
        alarm.section = section;
        alarm.alarm_event = event;
        alarm.alarm_time = time;
        alarm.dev_name = "Cam " + id;
        alarm.dev_parent_name = "NVR";
        alarm.alarm_info = "ch=1;num=3;x=0";
        return alarm;
    }

    /**
     * Only the id, the name and the play node's type and state are set; a test later changes the
     * state to flip the online text.
     */
    private static Device device(String id, String name, int type, int state) {
        Device device = new Device();
        device.setDeviceId(id);
        device.setDevicename(name);
        device.getPlaynode().node.iNodeType = type;
        device.getPlaynode().node.ucDevState = state;
        return device;
    }

    /**
     * Each channel is wrapped in a DeviceChild that points back to its group before it is added,
     * so a child row can reach its group.
     */
    private static DeviceGroup group(Device device, String name, Device... channels) {
        DeviceGroup group = new DeviceGroup(device, name);
        for (Device channel : channels) {
            DeviceChild child = new DeviceChild(channel);
            child.setGroup(group);
            group.addChild(child);
        }
        return group;
    }

    @Test
    public void alarmRowsShowMonthHeadersAndReadState() {
        // The read mark for a1 is set before the list is laid out and its rows are bound, so only
        // the first row gets the read colour.
        AlarmStateCache cache = AlarmStateCache.getInstance(host);
        cache.setAlarmRead("a1");
        List<AlarmEntity> alarms = new ArrayList<>(Arrays.asList(
                alarm("a1", "2024-06", 0, 34, "2024-06-02 10:00:00"),
                alarm("a2", "2024-06", 0, 2, "2024-06-01 09:00:00"),
                alarm("a3", "2024-05", 1, 33, "2024-05-30 08:00:00")));
        AlarmAdapter adapter = new AlarmAdapter(host, alarms, AlarmSource.Normal);
        final List<String> picked = new ArrayList<>();
        adapter.setOnItemSelectorListener(new listener.OnItemSelectListener() {
            @Override
            public void onItemSelect(String typeLabel, AlarmEntity alarm) {
                picked.add(typeLabel + "/" + alarm.getAlarm_id());
            }
        });
        // Rows follow the order of the given list, a1 first.
        ListView list = listOf(adapter);

        assertEquals(3, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("2024-06-02 10:00:00", text(first, R.id.tv_time));
        assertEquals("Human", text(first, R.id.tv_alarmtype));
        assertEquals(READ, ((TextView) first.findViewById(R.id.tv_time)).getCurrentTextColor());
        assertEquals(UNREAD, ((TextView) list.getChildAt(1).findViewById(R.id.tv_time)).getCurrentTextColor());
        assertEquals("Motion detection", text(list.getChildAt(1), R.id.tv_alarmtype));
        // An I/O alarm (33) shows the port from its info instead of the channel.
        assertEquals("Port : 3", text(list.getChildAt(2), R.id.tv_channelname));

        // Rows of the same month share a header id and the next month's row gets another; the
        // header view for row 2 shows that row's YM value.
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertTrue(adapter.getHeaderId(1) != adapter.getHeaderId(2));
        assertEquals("2024-05", ((TextView) adapter.getHeaderView(2, null, list)).getText().toString());

        // Clicking the first row's select icon reports its type label and alarm id to the listener
        // set above.
        first.findViewById(R.id.img_item_alarm_select).performClick();
        assertEquals(Arrays.asList("Human/a1"), picked);
    }

    @Test
    public void alarmRemoveAndClearChangeTheListAndTheStore() {
        // Both alarms are marked read so the test can see that removal drops the mark of only the
        // removed alarm.
        AlarmStateCache cache = AlarmStateCache.getInstance(host);
        cache.setAlarmRead("a1");
        cache.setAlarmRead("a2");
        List<AlarmEntity> alarms = new ArrayList<>(Arrays.asList(
                alarm("a1", "2024-06", 0, 3, "2024-06-02 10:00:00"),
                alarm("a2", "2024-06", 0, 4, "2024-06-01 09:00:00")));
        AlarmAdapter adapter = new AlarmAdapter(host, alarms, AlarmSource.Edit);
        ListView list = listOf(adapter);

        // The selection is keyed by row position and holds a separate AlarmEntity with the same
        // id; removeAlarms works from it and empties it afterwards, as the size check shows.
        SparseArray<AlarmEntity> selected = new SparseArray<>();
        selected.put(0, alarm("a1", "2024-06", 0, 3, "2024-06-02 10:00:00"));
        adapter.removeAlarms(selected);
        // A new list is laid out so its rows come from the adapter's data after removal.
        list = listOf(adapter);
        assertEquals(1, list.getChildCount());
        assertEquals("Video loss", text(list.getChildAt(0), R.id.tv_alarmtype));
        assertNull(cache.getReadAlarmId("a1"));
        assertEquals("a2", cache.getReadAlarmId("a2"));
        assertEquals(0, selected.size());

        // clearAll empties the very list given to the constructor, as alarms.isEmpty shows, and
        // drops the remaining read mark.
        adapter.clearAll();
        list = listOf(adapter);
        assertEquals(0, list.getChildCount());
        assertTrue(alarms.isEmpty());
        assertNull(cache.getReadAlarmId("a2"));
    }

    @Test
    public void deviceListShowsDevicesAndAlarmChannels() {
        // One device with two channels of different channelType values; expanding its group gives
        // one group row and two child rows.
        Device nvr = device("1", "NVR", 1, 1);
        Device cam = device("11", "NVR 1", 3, 2);
        cam.channelType = 3;
        Device input = device("12", "Input 1", 3, 0);
        input.channelType = 5;
        DeviceListAdapter adapter = new DeviceListAdapter(host, 20);
        adapter.setGroups(Arrays.asList(group(nvr, "NVR", cam, input)));
        ExpandableListView list = new ExpandableListView(host);
        list.setAdapter(adapter);
        list.expandGroup(0);
        show(list);

        assertEquals(3, list.getChildCount());
        assertEquals("NVR", text(list.getChildAt(0), R.id.tv_item_device));
        assertEquals("NVR 1", text(list.getChildAt(1), R.id.tv_item_device));
        assertEquals("Input 1", text(list.getChildAt(2), R.id.tv_item_device));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.group_divider).getVisibility());

        // The camera's row, bound again to a channel of another type (the zero channel, 4).
        cam.channelType = 4;
        // The camera's existing row is handed back as convertView, so it is reused; bound to a
        // channel type that has no icon, its status icon must end up empty rather than keep the
        // old one.
        View row = adapter.getChildView(0, 0, false, list.getChildAt(1), list);
        assertNull(((ImageView) row.findViewById(R.id.iv_dev_type_status)).getDrawable());
    }

    @Test
    public void deviceManagerRowReusedForADeviceOfAnotherTypeShowsNoStaleIcon() {
        // The second device has another node type; binding it into the first device's row must
        // clear the icon that row showed.
        app.devicelist.DeviceListAdapter adapter = new app.devicelist.DeviceListAdapter(
                new ArrayList<>(Arrays.asList(device("1", "NVR", 1, 1), device("2", "Door", 3, 1))), host);
        ListView list = listOf(adapter);
        View row = adapter.getView(1, list.getChildAt(0), list);
        assertNull(((ImageView) row.findViewById(R.id.iv_icon)).getDrawable());
    }

    @Test
    public void deviceTreeShowsThumbnailsOnlineStateAndFolderParents() throws Exception {
        Device nvr = device("1", "NVR", 1, 1);
        Device cam1 = device("11", "NVR 1", 3, 0);
        cam1.parentDevId = "1";
        Device cam2 = device("12", "NVR 2", 3, 0);
        cam2.parentDevId = "1";
        // The NVR is put in App.deviceMap so a channel's parent device can be found by its
        // parentDevId.
        App.deviceMap.put("1", nvr);
        // A snapshot file written in a folder named after the first channel, under the root path,
        // is what that row shows as a BitmapDrawable thumbnail.
        File snapshots = new File(FileUtils.getRootPath(host) + "NVR 1");
        snapshots.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(snapshots, "a.jpg"))) {
            out.write(new byte[]{1, 2, 3});
        }
        DeviceTreeAdapter adapter = new DeviceTreeAdapter(host, 20, ChoiceMode.MULTIPLE);
        adapter.setGroups(Arrays.asList(group(nvr, "NVR", cam1, cam2), group(null, "Home", device("12", "NVR 2", 3, 0))));
        ((Device) adapter.getGroup(1).getChild(0).getDevice()).parentDevId = "1";
        ExpandableListView list = new ExpandableListView(host);
        list.setAdapter(adapter);
        list.expandGroup(0);
        list.expandGroup(1);
        show(list);

        // Both groups expanded give two group rows and three child rows; row 3 is the Home group
        // and row 4 its channel, shown with the parent's name as title and the channel's name as
        // subtitle.
        assertEquals(5, list.getChildCount());
        // The channel's own state is 0, yet its row shows online; it turns Offline below only
        // after the NVR's state is set to 0.
        View online = list.getChildAt(1);
        assertEquals("NVR 1", text(online, R.id.tv_item_device));
        assertEquals(host.getString(R.string.online_device), text(online, R.id.tvIfOnLine));
        assertTrue(((ImageView) online.findViewById(R.id.iv_pic)).getDrawable() instanceof BitmapDrawable);
        assertEquals("Home", text(list.getChildAt(3), R.id.tv_item_device));
        View inFolder = list.getChildAt(4);
        assertEquals("NVR", text(inFolder, R.id.tv_item_device));
        assertEquals("NVR 2", text(inFolder, R.id.tv_sub_item_device));

        nvr.getPlaynode().node.ucDevState = 0;
        // notifyDataSetChanged followed by a fresh layout pass binds the rows again with the
        // changed state.
        adapter.notifyDataSetChanged();
        show(list);
        assertEquals("Offline", text(list.getChildAt(1), R.id.tvIfOnLine));
    }

    @Test
    public void featureListShowsItsRows() {
        // Titles, icons and subtitles are parallel arrays, and row i shows element i of each.
        FeatureListAdapter adapter = new FeatureListAdapter(host, new String[]{"Live", "Playback"},
                new int[]{R.drawable.devicelist_icon_channel, R.drawable.devicelist_icon_channelonline},
                new String[]{"Watch cameras", "Search records"});
        ListView list = listOf(adapter);
        assertEquals(2, list.getChildCount());
        assertEquals("Playback", text(list.getChildAt(1), R.id.textView1));
        assertEquals("Search records", text(list.getChildAt(1), R.id.textView2));
    }
}
