/*
 * Robolectric tests of the favourite folders and collected channels that AlarmStateCache keeps for
 * the user name stored in UserSettings. The cache() helper sets the current user before each
 * getInstance, so switching users between calls shows which data belong to whom. Collected
 * channels compare equal by id: a channel built with only an id equals one stored with a name,
 * while name and folder still come back as stored.
 */
package cache;

import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.entity.FavoriteFolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.preview.state.UserSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlarmStateCacheTest {

    /**
     * Sets the user in UserSettings, then fetches the cache; calls that take no user name act for
     * whichever user was set last.
     */
    private AlarmStateCache cache(String user) {
        UserSettings.getInstance(RuntimeEnvironment.getApplication()).setUserName(user);
        return AlarmStateCache.getInstance(RuntimeEnvironment.getApplication());
    }

    private static Device channel(String id, String name) {
        Device device = new Device();
        device.setDeviceId(id);
        device.setDevicename(name);
        return device;
    }

    private static List<String> names(List<FavoriteFolder> folders) {
        List<String> names = new ArrayList<>();
        for (FavoriteFolder folder : folders) {
            names.add(folder.getName());
        }
        return names;
    }

    @Test
    public void foldersAndChannelsBelongToTheirUser() {
        AlarmStateCache cache = cache("ann");
        // addFolder returns 1 when it creates the folder and 0 for a name this user already has.
        assertEquals(1, cache.addFolder("Home"));
        assertEquals(0, cache.addFolder("Home"));
        cache.addDevice(channel("7", "Cam 1"), "Home");

        cache = cache("bob");
        assertTrue(cache.getFolders().isEmpty());
        assertEquals(1, cache.addFolder("Home"));
        assertTrue(cache.getFolderDevices("bob", "Home").isEmpty());

        List<Device> collected = cache("ann").getCollectedDevices("ann");
        assertEquals(1, collected.size());
        // The expected channel has no name, yet equals the stored one, so equality here goes by
        // id; the name and folder are checked separately.
        assertEquals(channel("7", null), collected.get(0));
        assertEquals("Cam 1", collected.get(0).getDevicename());
        assertEquals("Home", collected.get(0).getFolderName());
    }

    @Test
    public void channelsLeaveAFolderOneByOneOrAllAtOnce() {
        // Adding the same channel twice to one folder keeps one copy, but the same channel may sit
        // in two folders.
        AlarmStateCache cache = cache("ann");
        cache.addFolder("Home");
        cache.addFolder("Shop");
        cache.addDevice(channel("1", "A"), "Home");
        cache.addDevice(channel("1", "A"), "Home");
        cache.addDevice(channel("2", "B"), "Home");
        cache.addDevice(channel("2", "B"), "Shop");
        assertEquals(2, cache.getFolderDevices("ann", "Home").size());

        // Removing the Shop copy leaves the Home copy of the same channel in place.
        cache.removeCollectedDevice(cache.getFolderDevices("ann", "Shop").get(0));
        assertTrue(cache.getFolderDevices("ann", "Shop").isEmpty());
        assertEquals(2, cache.getFolderDevices("ann", "Home").size());

        // removeAllCollect takes every channel out of a folder but keeps the folder; only
        // deleteFolder removes the folder itself.
        cache.removeAllCollect("Home");
        assertTrue(cache.getCollectedDevices("ann").isEmpty());
        assertEquals(Arrays.asList("Home", "Shop"), names(cache.getFavoriteFolders()));

        cache.deleteFolder("Home");
        assertEquals(Arrays.asList("Shop"), names(cache.getFolders()));
    }

    @Test
    public void aDeletedDevicesChannelsLeaveEveryFolder() {
        AlarmStateCache cache = cache("ann");
        cache.addDevice(channel("1", "A"), "Home");
        cache.addDevice(channel("2", "B"), "Home");
        // removeChannels matches by id, so a bare channel with id 1 removes the named one.
        cache.removeChannels(new ArrayList<>(Arrays.asList(channel("1", null))));
        assertEquals(Arrays.asList(channel("2", null)), cache.getCollectedDevices("ann"));
    }
}
