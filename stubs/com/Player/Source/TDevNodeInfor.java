package com.Player.Source;

import android.text.TextUtils;

/*
 * Stand-in for the vendor's camera SDK, not the vendor's code: a device channel's connection
 * parameters. Their text form (connecParams) is comma-separated key=value pieces:
 * DevIp=<address>,DevPort=<port>,DevId=<id>,DevUser=<user>,DevPwd=<password>,DevChNo=<0-based
 * channel>,DevStreamNo=<stream in use>,StreamType=<stream setting 0..5>,Vendor=<vendor id>
 * (values must not hold ',' or '=').
 */
public class TDevNodeInfor {
    public String pAddress = "";
    public String pDevUser = "";
    public String pDevPwd = "";
    public String pDevId = "";
    public int streamtype;
    public int devport;
    public int dwVendorId;
    public int iChNo;
    public int iStreamNo;

    /**
     * Null for empty parameters. connMode is kept by the caller (0 direct, 2 by id).
     */
    public static TDevNodeInfor changeToTDevNodeInfor(String connParams, int connMode) {
        if (TextUtils.isEmpty(connParams)) {
            return null;
        }
        TDevNodeInfor info = new TDevNodeInfor();
        for (String piece : connParams.split(",")) {
            int eq = piece.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = piece.substring(0, eq).trim();
            String value = piece.substring(eq + 1).trim();
            if (key.equals("DevIp")) {
                info.pAddress = value;
            } else if (key.equals("DevPort")) {
                info.devport = toInt(value);
            } else if (key.equals("DevId")) {
                info.pDevId = value;
            } else if (key.equals("DevUser")) {
                info.pDevUser = value;
            } else if (key.equals("DevPwd")) {
                info.pDevPwd = value;
            } else if (key.equals("DevChNo")) {
                info.iChNo = toInt(value);
            } else if (key.equals("DevStreamNo")) {
                info.iStreamNo = toInt(value);
            } else if (key.equals("StreamType")) {
                info.streamtype = toInt(value);
            } else if (key.equals("Vendor")) {
                info.dwVendorId = toInt(value);
            }
        }
        return info;
    }

    public String getConnParams() {
        return "DevIp=" + pAddress + ",DevPort=" + devport + ",DevId=" + pDevId
                + ",DevUser=" + pDevUser + ",DevPwd=" + pDevPwd + ",DevChNo=" + iChNo
                + ",DevStreamNo=" + iStreamNo + ",StreamType=" + streamtype + ",Vendor=" + dwVendorId;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
