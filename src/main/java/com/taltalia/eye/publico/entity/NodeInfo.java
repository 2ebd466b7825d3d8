package com.taltalia.eye.publico.entity;

/**
 * A device tree node; the tree only declares a field of this type.
 */
public class NodeInfo {
}
