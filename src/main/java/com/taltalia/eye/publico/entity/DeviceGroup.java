/*
 * Keeps a group's child rows in insertion order, a count of checked children and the group's own
 * check mark. The mark and the count are independent: setChecked and toggleChecked change only the
 * mark, never the children or the count.
 */
package com.taltalia.eye.publico.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker group: a device with its channels, or a favourite folder (device null).
 */
public class DeviceGroup {
    private final Device device;
    private final String name;
    private final List<DeviceChild> children = new ArrayList<>();
    private int checkedCount;
    private boolean checked;

    public DeviceGroup(Device device, String name) {
        this.device = device;
        this.name = name;
    }

    public Device getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }

    public void addChild(DeviceChild child) {
        children.add(child);
    }

    /** Null for an index out of range. */
    public DeviceChild getChild(int index) {
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    public int getChildCount() {
        return children.size();
    }

    public int getCheckedCount() {
        return checkedCount;
    }

    public void incrementSelected() {
        checkedCount++;
    }

    public void increaseCheckedCount() {
        checkedCount++;
    }

    /**
     * Called by DeviceChild.setChecked with +1 or -1. incrementSelected and increaseCheckedCount
     * only ever add.
     */
    void addCheckedCount(int delta) {
        checkedCount += delta;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void toggleChecked() {
        checked = !checked;
    }
}
