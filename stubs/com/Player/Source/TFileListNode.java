package com.Player.Source;

import java.io.Serializable;

/*
 * Stand-in for the vendor's camera SDK, not the vendor's code: a node of an account's device
 * tree as the stand-in account server (ClientCore) lists it: a device, or one of its channels.
 */
public class TFileListNode implements Serializable {
    /** iNodeType: a recorder (several channels), a camera (one channel), a channel of either. */
    public static final int NODE_TYPE_DVR = 1;
    public static final int NODE_TYPE_CAMERA = 2;
    public static final int NODE_TYPE_CHANNEL = 3;

    public int dwNodeId;
    /** The device's node id for a channel node, 0 for a device node. */
    public int dwParentNodeId;
    public int iNodeType;
    public int usVendorId;
    /** 0 = direct (IP or domain and port), 2 = by device id (P2P). */
    public int iConnMode;
    /** 1 = online, 0 = offline. */
    public int ucDevState;
    public int ucNodeKind;
    public int id_type;
    public String sNodeName;
    /** The device's id (serial / uid). */
    public String sDevId;
    /** Connection parameters (TDevNodeInfor's format); a channel node's hold its DevChNo. */
    public String connParams;
    /** Channel count of a device node; 0-based channel index of a channel node. */
    public int iChNo;
    public String customParam;
}
