package app.preview.state;

import com.taltalia.eye.publico.entity.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest {

    @Test
    public void theLoginIsKeptAndNamesTheUser() {
        UserSettings settings = UserSettings.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(settings.isLocalUser());
        settings.setUserName("ann");
        settings.setPassword("secret");
        settings.setRemember(true);
        settings.setAutoLogin(true);

        UserSettings again = UserSettings.getInstance();
        assertEquals("ann", again.getUserName());
        assertEquals("ann", again.getUserId());
        assertEquals("ann", again.getUserKey());
        assertFalse(again.isLocalUser());
        assertEquals("secret", again.getPassword());
        assertTrue(again.isRemember() && again.isAutoLogin());
    }

    @Test
    public void deviceOrderIsKeptPerKey() throws Exception {
        UserSettings settings = UserSettings.getInstance();
        assertNull(settings.getDeviceOrder("ann"));
        settings.saveDeviceOrder("ann", Arrays.asList("3", "1"));
        List order = UserSettings.getInstance().getDeviceOrder("ann");
        order.add("2");
        assertEquals(Arrays.asList("3", "1", "2"), order);
        assertNull(settings.getDeviceOrder("bob"));
        settings.clearDeviceOrder("ann");
        assertNull(settings.getDeviceOrder("ann"));

        Map<Integer, Device> windows = new LinkedHashMap<>();
        Device device = new Device();
        device.setDeviceId("12");
        windows.put(2, device);
        assertEquals("12", new JSONObject(settings.toJson(windows)).getString("2"));
    }
}
