package com.taltalia.eye.publico.entity;

/**
 * A device row of the picker; the tree only declares a field of this type.
 */
public class DeviceItem {
}
