package com.taltalia.eye.publico.entity;

/**
 * One device found by the LAN search, built from the SDK's search record in its field order.
 * devType holds the vendor id.
 */
public class SearchedDevice {
    public int devType;
    public String devName;
    public String uid;
    public String ip;
    public int port;

    public SearchedDevice(int vendorId, String devName, String devId, String userName, int ifSetPwd,
                          int enableDhcp, String adapterName, String mac, String ip, String netmask,
                          String gateway, int chNum, int port, String model, String customFlag) {
        this.devType = vendorId;
        this.devName = devName;
        this.uid = devId;
        this.ip = ip;
        this.port = port;
    }
}
