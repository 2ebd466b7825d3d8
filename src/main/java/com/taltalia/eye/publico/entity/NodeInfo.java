package com.taltalia.eye.publico.entity;

/**
 * A device tree node; SelectPlaybackChannelActivity only declares a field of this type.
 */
public class NodeInfo {
}
