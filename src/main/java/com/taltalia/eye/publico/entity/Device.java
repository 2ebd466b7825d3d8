/*
 * Holds the connection data of a device or channel: a serial for P2P links, or an address and port
 * for IP links. It also holds a PlayNode, whose node carries the connection mode and online state,
 * and an optional list of child channels. The two base constructors set linktype and the node's
 * iConnMode together (linktype 1 with mode 0, linktype 0 with mode 2). The longer constructors
 * chain to them and then add the name, channel count and streams. Custom parameters live in the
 * node's customParam as a comma-separated key=value string, which updateCustomParam rewrites and
 * getCustomParam scans.
 */
package com.taltalia.eye.publico.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A device or one of its channels. Two devices are equal when they have the same non-null
 * deviceId, so copies from the repository, an Intent and the local store match each other.
 */
public class Device implements Serializable {
    public String deviceId;
    public String parentDevId;
    public String devicename;
    public String serial;
    public String address;
    public String username;
    public String pwd;
    public int port;
    public int channels;
    /** Preview stream * 2 + playback stream, 0..5. */
    public int streamAll;
    public int previewStream;
    public int playbackStream;
    /** 3 video channel, 4 zero channel, 5 alarm input. */
    public int channelType;
    public int vendor;
    public int iChNo;
    /** 0 serial (P2P), 1 IP/domain. */
    public int linktype;
    /** The favourite folder, for channels read from the local store. */
    public String folderName;
    private boolean stop;
    /**
     * Created eagerly because the constructors write node.iConnMode right away.
     */
    private PlayNode playnode = new PlayNode();
    private ArrayList<Device> child;

    public Device() {
    }

    /** A new serial (P2P) device; deviceId stays null until the server gives one. */
    public Device(boolean stop, String deviceId, String name, String serial, int channels,
                  String user, String pwd, int streamAll) {
        // Chains to the serial constructor, which gives linktype 0 and iConnMode 2.
        this(serial, user, pwd);
        this.stop = stop;
        this.deviceId = deviceId;
        this.devicename = name;
        this.channels = channels;
        this.streamAll = streamAll;
    }

    /** A new IP/domain device. */
    public Device(boolean stop, String deviceId, String name, String address, int port, int vendor,
                  int channels, String user, String pwd, int streamAll) {
        // Chains to the address constructor, which gives linktype 1 and iConnMode 0.
        this(address, port, user, pwd);
        this.stop = stop;
        this.deviceId = deviceId;
        this.devicename = name;
        this.vendor = vendor;
        this.channels = channels;
        this.streamAll = streamAll;
    }

    public Device(String address, int port, String user, String pwd) {
        this.address = address;
        this.port = port;
        this.username = user;
        this.pwd = pwd;
        this.linktype = 1;
        playnode.node.iConnMode = 0;
    }

    public Device(String serial, String user, String pwd) {
        this.serial = serial;
        this.username = user;
        this.pwd = pwd;
        this.linktype = 0;
        playnode.node.iConnMode = 2;
    }

    /** A device found by the LAN search, to be added by its address. */
    public Device(String uid, int port, String ip, String devName, int vendor) {
        // Built as an IP device whose serial holds the search uid; username and pwd stay null
        // until set.
        this(ip, port, null, null);
        this.serial = uid;
        this.devicename = devName;
        this.vendor = vendor;
    }

    /** True when the form's name, credentials or link fields differ from the original. */
    public static boolean isModify(Device original, Device edited) {
        // TextUtils.equals treats two nulls as equal, so an empty field left empty is not a
        // change.
        if (!TextUtils.equals(original.devicename, edited.devicename)
                || !TextUtils.equals(original.username, edited.username)
                || !TextUtils.equals(original.pwd, edited.pwd)) {
            return true;
        }
        // The edited serial decides which link fields are compared. With serial "B" against an
        // original "A", the result is true; with a null serial, address and port are compared
        // instead, so port 80 against 8000 gives true.
        if (edited.serial != null) {
            return !TextUtils.equals(original.serial, edited.serial);
        }
        return !TextUtils.equals(original.address, edited.address) || original.port != edited.port;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getParentDevId() {
        return parentDevId;
    }

    /** The channel name given by the node is used when no device name was set. */
    public String getDevicename() {
        // With devicename null, the node's name is used; if playnode is also null, the result is
        // null.
        return devicename != null || playnode == null ? devicename : playnode.getName();
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getIpAddress() {
        return address;
    }

    public void setIpAddress(String address) {
        this.address = address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public int getChannels() {
        return channels;
    }

    public int getChannelType() {
        return channelType;
    }

    public int getStreamAll() {
        return streamAll;
    }

    public int getPreviewStream() {
        return previewStream;
    }

    public void setPreviewStream(int previewStream) {
        this.previewStream = previewStream;
    }

    public int getPlaybackStream() {
        return playbackStream;
    }

    public void setPlaybackStream(int playbackStream) {
        this.playbackStream = playbackStream;
    }

    public void setLinkType(int linktype) {
        this.linktype = linktype;
    }

    public String getFolderName() {
        return folderName;
    }

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public PlayNode getPlaynode() {
        return playnode;
    }

    public void setPlaynode(PlayNode playnode) {
        this.playnode = playnode;
    }

    public ArrayList<Device> getChild() {
        return child;
    }

    public void setChild(ArrayList<Device> child) {
        this.child = child;
    }

    /** A device that holds channels. */
    public boolean isDirectory() {
        // A null child list and an empty one both make a plain device.
        return child != null && !child.isEmpty();
    }

    /** The online state is the node's state. */
    public int getDevState() {
        // Requires a non-null playnode, because the node is read directly.
        return playnode.node.ucDevState;
    }

    public void setDevState(int state) {
        playnode.node.ucDevState = state;
    }

    /** The "zeroChan" custom parameter: 1 supported, 2 not supported, 0 unknown. */
    public int getHasZeroChannel() {
        String value = getCustomParam("zeroChan");
        // A value that is not a number, such as "zeroChan=x", makes parseInt throw
        // NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value);
    }

    public void updateCustomParam(String key, int value) {
        // Rebuilds the string without any old pair for key and appends the new pair last:
        // "a=1,zeroChan=2" updated with zeroChan 1 becomes "a=1,zeroChan=1".
        StringBuilder params = new StringBuilder();
        if (!TextUtils.isEmpty(playnode.customParam)) {
            for (String pair : playnode.customParam.split(",")) {
                // Matching on key plus "=" keeps a key "zero" from removing "zeroChan=1".
                if (!pair.startsWith(key + "=")) {
                    params.append(pair).append(',');
                }
            }
        }
        params.append(key).append('=').append(value);
        playnode.customParam = params.toString();
    }

    private String getCustomParam(String key) {
        if (TextUtils.isEmpty(playnode.customParam)) {
            return null;
        }
        for (String pair : playnode.customParam.split(",")) {
            if (pair.startsWith(key + "=")) {
                // Returns the text after the first matching "key=": "a=1,zeroChan=2" gives "2" for
                // zeroChan.
                return pair.substring(key.length() + 1);
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Two different instances whose deviceId is null are never equal.
        return o instanceof Device && deviceId != null && deviceId.equals(((Device) o).deviceId);
    }

    @Override
    public int hashCode() {
        // The identity hash matches the identity-only equality used while deviceId is null.
        // Setting deviceId later changes the hash, so a device already used as a HashSet element
        // or HashMap key is then not found.
        return deviceId == null ? System.identityHashCode(this) : deviceId.hashCode();
    }
}
