package com.taltalia.eye.publico.entity;

/**
 * A device row of the channel picker; SelectChannelActivity only declares a field of this type.
 */
public class DeviceItem {
}
