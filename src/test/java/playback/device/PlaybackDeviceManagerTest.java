package playback.device;

import android.os.Looper;

import com.Player.Core.PlayerClient;
import com.taltalia.eye.App;
import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.entity.PlaybackQuery;
import com.taltalia.eye.publico.entity.RecordFilter;
import com.taltalia.eye.publico.entity.SearchedDevice;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import config.FilterConfig;
import repository.DeviceRepository;
import session.PlayerSession;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PlaybackDeviceManager's rules on devices given to the SDK stand-in in a devices file.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackDeviceManagerTest {
    private final PlaybackDeviceManager manager = PlaybackDeviceManager.getInstance();

    @Before
    public void writeDevices() throws Exception {
        File file = File.createTempFile("eye-devices", ".txt");
        file.deleteOnExit();
        try (FileWriter out = new FileWriter(file)) {
            // The '#' line becomes empty and is skipped. Record lines must follow their device
            // line, because a record is attached only to a device that has already been read.
            out.write("# test devices\n"
                    + "device um1000a 192.0.2.10 5801 admin good 4 online lan 12\n"
                    + "device um2000b 192.0.2.11 5801 admin good 1 offline lan\n"
                    + "device um3000c 192.0.2.12 5802 admin good 2 online wan\n"
                    + "record um1000a 1 2024-05-01T08:00:00 2024-05-01T09:00:00 timer\n"
                    + "record um1000a 1 2024-05-01T10:00:00 2024-05-01T10:30:00 alarm\n"
                    + "record um1000a 1 2024-05-01T12:00:00 2024-05-01T13:00:00 manual\n"
                    + "record um1000a 2 2024-05-01T08:30:00 2024-05-01T09:30:00 timer\n");
        }
        System.setProperty("eye.devices", file.getPath());
    }

    @After
    public void reset() {
        System.clearProperty("eye.devices");
        // Resets the uid filter so that a filter set by one test does not carry into the next.
        FilterConfig.allowedUids = new String[0];
    }

    @Test
    public void sessionCheckGivesChannelsOrTheFailureKind() {
        PlayerClient client = App.getInstance().getPlayerClient();
        PlayerSession good = manager.createSession(client, new Device("um1000a", "admin", "good"));
        // For a known, online device with a matching login, the code is its channel count (4) and
        // the data is its ability bytes, 0x12.
        assertEquals(4, good.getCode());
        assertArrayEquals(new byte[]{0x12}, good.getData());
        // 16 is 0x10, the zero-channel bit of the ability byte; 0x12 has that bit set.
        assertEquals(1, manager.checkFlagBits(good.getData(), 16));
        // The device is found by address and port instead of id, so it is the same device with the
        // same count.
        assertEquals(4, manager.createSession(client, new Device("192.0.2.10", 5801, "admin", "good")).getCode());

        PlayerSession wrongPassword = manager.createSession(client, new Device("um1000a", "admin", "bad"));
        assertEquals(PlayerClient.ERR_PASSWORD, wrongPassword.getCode());
        assertNull(wrongPassword.getData());
        assertEquals(PlayerClient.ERR_NO_DEVICE, manager.createSession(client, new Device("um9999z", "admin", "good")).getCode());
        assertEquals(PlayerClient.ERR_NO_DEVICE, manager.createSession(client, new Device("192.0.2.10", 80, "admin", "good")).getCode());
        assertEquals(PlayerClient.ERR_OFFLINE, manager.createSession(client, new Device("um2000b", "admin", "good")).getCode());
    }

    @Test
    public void savedOrderKeepsMovesAndAppendsNewDevices() {
        // The saved order is laid over whatever order the incoming list has, ids not yet saved go
        // last, and an empty list gives null.
        List first = manager.saveDeviceOrder(devices("A", "B", "C"));
        assertEquals(ids(devices("A", "B", "C")), ids(first));
        manager.updateSavedOrder(1, 0, 2);
        assertEquals(Arrays.asList("B", "C", "A", "D"), ids(manager.saveDeviceOrder(devices("A", "B", "C", "D"))));
        manager.updateSavedOrder(2, 0);
        // The input order D,C,B,A does not show in the result, which follows the order as changed
        // by the update.
        assertEquals(Arrays.asList("C", "A", "D", "B"), ids(manager.saveDeviceOrder(devices("D", "C", "B", "A"))));
        assertNull(manager.saveDeviceOrder(new ArrayList()));
    }

    @Test
    public void lanSearchFindsLanDevicesAndKeepsOnlyAllowedUids() {
        // Only um1000a and um2000b are marked lan; um3000c is wan.
        assertEquals(Arrays.asList("um1000a", "um2000b"), uids(search()));
        // The search ignores online state, so offline um2000b is kept when it is the one allowed
        // uid.
        FilterConfig.allowedUids = new String[]{"um2000b"};
        assertEquals(Arrays.asList("um2000b"), uids(search()));
    }

    @Test
    public void uidCheckGivesOneResult() {
        // Each input is expected to give exactly one callback, so the string holds either one
        // error code or the accepted uid.
        assertEquals("-1", checkUid(""));
        assertEquals("-2", checkUid("um0000"));
        assertEquals("-3", checkUid("um12 34"));
        assertEquals("-3", checkUid("ab1234"));
        assertEquals("um1234", checkUid("um1234"));
    }

    @Test
    public void recordQueryReturnsRecordingsOverlappingTheSpanAndType() throws Exception {
        // The nanoTime suffix makes the name unique, so the loop below picks out the device this
        // test added.
        String name = "cam" + System.nanoTime();
        final AtomicReference<Object> added = new AtomicReference<>();
        Device device = new Device(false, null, name, "um1000a", 4, "admin", "good", 0);
        manager.addDevice(device, 0, new LoadListenerImpl() {
            @Override
            public void onSuccess(Object data) {
                added.set(data);
            }
        });
        await(added);
        final AtomicReference<Object> loaded = new AtomicReference<>();
        DeviceRepository.getInstance().loadDevices(false, new LoadListenerImpl() {
            @Override
            public void onSuccess(Object data) {
                loaded.set(data);
            }
        });
        await(loaded);
        Device channel1 = null;
        for (Object o : (List) loaded.get()) {
            if (name.equals(((Device) o).getDevicename())) {
                // The first child is taken as channel 1; the expected counts leave out the
                // channel-2 record from 08:30 to 09:30.
                channel1 = ((Device) o).getChild().get(0);
            }
        }

        // A record overlaps when it starts before the query end and ends after the query start.
        // Querying 08:30–10:15 with 255 (any kind) catches 08:00–09:00 and 10:00–10:30 but not
        // 12:00–13:00, giving 2.
        assertEquals(2, records(channel1, "08:30", "10:15", 255).size());
        // Type 2 keeps only alarm recordings, which leaves the 10:00 one, hence shour 10.
        List alarms = records(channel1, "08:30", "10:15", 2);
        assertEquals(1, alarms.size());
        assertEquals(10, ((com.Player.Source.TVideoFile) alarms.get(0)).shour);
        // Both comparisons are strict, so the records ending at 09:00 and starting at 10:00 only
        // touch 09:00–10:00 and do not count.
        assertTrue(records(channel1, "09:00", "10:00", 255).isEmpty());
        assertEquals(3, records(channel1, "00:00", "23:59", 255).size());
    }

    private List records(Device channel, String from, String to, int type) throws Exception {
        // Times are read in the default time zone, as the devices file's times are.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        PlaybackQuery query = new PlaybackQuery(format.parse("2024-05-01 " + from), format.parse("2024-05-01 " + to), type);
        return manager.queryPlaybackRecords(channel, query, new RecordFilter(0));
    }

    private List search() {
        final AtomicReference<Object> found = new AtomicReference<>();
        manager.searchDevices(new LoadListenerImpl() {
            @Override
            public void onSuccess(Object data) {
                found.set(data);
            }
        });
        await(found);
        return (List) found.get();
    }

    private String checkUid(String uid) {
        final StringBuilder result = new StringBuilder();
        // The result is read as soon as checkUid returns, so the callback is expected to run
        // before then.
        manager.checkUid(uid, new PlaybackDeviceManager.UidCheckCallback() {
            @Override
            public void onError(int code) {
                result.append(code);
            }

            @Override
            public void onValidUid(String valid) {
                result.append(valid);
            }
        });
        return result.toString();
    }

    private static List devices(String... ids) {
        List list = new ArrayList();
        for (String id : ids) {
            Device device = new Device();
            device.setDeviceId(id);
            list.add(device);
        }
        return list;
    }

    private static List<String> ids(List devices) {
        List<String> ids = new ArrayList<>();
        for (Object o : devices) {
            ids.add(((Device) o).getDeviceId());
        }
        return ids;
    }

    private static List<String> uids(List found) {
        List<String> uids = new ArrayList<>();
        for (Object o : found) {
            uids.add(((SearchedDevice) o).uid);
        }
        return uids;
    }

    /**
     * Polls for up to 5 seconds, running the main looper's queued tasks (where posted listener
     * callbacks run) and then sleeping 10 ms. On timeout or interrupt it returns with the
     * reference possibly still null, and the caller then fails on the missing result.
     */
    private static void await(AtomicReference<Object> result) {
        long end = System.currentTimeMillis() + 5000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
