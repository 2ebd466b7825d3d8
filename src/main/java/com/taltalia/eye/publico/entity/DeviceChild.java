package com.taltalia.eye.publico.entity;

import listener.DeviceChildListener;

/**
 * One channel row of a picker. Checking it with notify asks the listener first (which may refuse,
 * e.g. at the picker's limit) and counts it in its group; without notify only the mark is set.
 */
public class DeviceChild {
    private final Device device;
    private DeviceGroup group;
    private DeviceChildListener listener;
    private boolean checked;

    public DeviceChild(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    public void setGroup(DeviceGroup group) {
        this.group = group;
    }

    public void setListener(DeviceChildListener listener) {
        this.listener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isSelected() {
        return checked;
    }

    public void setChecked(boolean checked, boolean notify) {
        if (this.checked == checked) {
            return;
        }
        if (notify && checked && listener != null && !listener.selectDevice(device)) {
            return;
        }
        this.checked = checked;
        if (notify) {
            if (group != null) {
                group.addCheckedCount(checked ? 1 : -1);
            }
            if (!checked && listener != null) {
                listener.onChildUnselected(device);
            }
        }
    }

    public void setSelected(boolean checked, boolean notify) {
        setChecked(checked, notify);
    }

    public void toggleChecked() {
        setChecked(!checked, true);
    }

    /** A single-choice pick: the device is handed to the listener. */
    public void select() {
        setChecked(true, true);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceChild && device.equals(((DeviceChild) o).device);
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }
}
