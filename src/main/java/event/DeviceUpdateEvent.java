package event;

import com.taltalia.eye.publico.entity.Device;

/**
 * A device was changed (posted sticky after a modification).
 */
public class DeviceUpdateEvent {
    private final Device device;

    public DeviceUpdateEvent(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }
}
