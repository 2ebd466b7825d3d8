package com.taltalia.eye.publico.entity;

import com.Player.Source.TFileListNode;

import java.io.Serializable;

/**
 * A node of the account's device tree: the SDK node plus its connection parameters.
 * node.iNodeType: 0 directory, 1 device (TFileListNode.NODE_TYPE_DEVICE), 2 channel (camera).
 * node.ucDevState: 0 offline, 1 online, 2 online and armed.
 */
public class PlayNode implements Serializable {
    public TFileListNode node = new TFileListNode();
    public String connecParams;
    public String umid;
    /** "key=value" pairs joined by commas, e.g. "zeroChan=1". */
    public String customParam;
    public int dev_ch_no;

    public String getName() {
        return node.sNodeName;
    }

    public void setName(String name) {
        node.sNodeName = name;
    }

    public boolean IsDirectory() {
        return node.iNodeType == 0;
    }

    public boolean IsDvr() {
        return node.iNodeType == 1;
    }

    public boolean isCamera() {
        return node.iNodeType == 2;
    }

    public boolean isShowOnLine() {
        return node.ucDevState != 0;
    }

    public boolean isDefence() {
        return node.ucDevState == 2;
    }
}
