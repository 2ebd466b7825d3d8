package com.taltalia.eye.publico.entity;

/**
 * A record type choice: the file type value and its label.
 */
public class DeviceTypeItem {
    private final int type;
    private final String name;

    public DeviceTypeItem(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
