package listener;

import com.taltalia.eye.publico.entity.Device;

/**
 * Told by a DeviceChild when its channel is picked or dropped. selectDevice returns false to
 * refuse the pick (for example at the picker's limit).
 */
public interface DeviceChildListener {
    boolean selectDevice(Device device);

    void onChildUnselected(Device device);
}
