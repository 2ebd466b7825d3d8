package com.Player.Core;

import android.content.Context;

import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TSearchDev;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the vendor's camera SDK, not the vendor's code: the app's one SDK client. It
 * searches the LAN, checks device logins and reads abilities, all from the devices file
 * (DevicesFile); nothing goes over a network.
 */
public class PlayerClient {
    /** Session check failures (CheckDevice): wrong user or password, unknown device, offline. */
    public static final int ERR_PASSWORD = -1;
    public static final int ERR_NO_DEVICE = -2;
    public static final int ERR_OFFLINE = -3;

    private final List<TSearchDev> found = new ArrayList<>();

    /** With a Context the devices file may also be the app's files/eye-devices.txt. */
    public PlayerClient(Context context) {
        DevicesFile.setFilesDir(context.getFilesDir());
    }

    /**
     * The LAN search: finds the file's devices marked "lan". Returns how many were found.
     */
    public synchronized int StartSearchDev(int seconds) {
        found.clear();
        for (DevicesFile.Dev dev : DevicesFile.devices()) {
            if (!dev.lan) {
                continue;
            }
            TSearchDev item = new TSearchDev();
            item.sDevName = dev.id;
            item.sDevId = dev.id;
            item.sDevUserName = dev.user;
            item.bIfSetPwd = dev.password.isEmpty() ? 0 : 1;
            item.sAdapterName_1 = "eth0";
            item.sAdapterMac_1 = "";
            item.sIpaddr_1 = dev.address;
            item.sNetmask_1 = "";
            item.sGateway_1 = "";
            item.usChNum = dev.channels;
            item.iDevPort = dev.port;
            item.sDevModel = "";
            item.sCustomFlag = "";
            found.add(item);
        }
        return found.size();
    }

    public synchronized TSearchDev SearchDevByIndex(int index) {
        return index >= 0 && index < found.size() ? found.get(index) : null;
    }

    public synchronized void StopSearchDev() {
    }

    /**
     * Logs in to a device, found by id when one is given, else by address and port: the channel
     * count, or ERR_NO_DEVICE, ERR_OFFLINE, ERR_PASSWORD.
     */
    public int CheckDevice(String devId, String address, int port, String user, String pwd) {
        return DevicesFile.login(info(devId, address, port, user, pwd));
    }

    /**
     * The ability bytes of the device the connection parameters log in to, else null.
     */
    public byte[] GetDevAbility(String connParams) {
        DevicesFile.Dev dev = DevicesFile.reach(connParams);
        return dev == null ? null : dev.ability.clone();
    }

    /**
     * One bit per day (bit 0 = startDay) of the month on which the device has recordings (or
     * pictures) of the masked 0-based channels (no bit = all) and the kind; null when the device
     * can't be reached.
     */
    public byte[] QueryRecordDays(String connParams, long chanMask, int year, int month, int startDay, int dayNum,
                                  int recordType, boolean pictures) {
        DevicesFile.Dev dev = DevicesFile.reach(connParams);
        if (dev == null) {
            return null;
        }
        int days = 0;
        java.util.Calendar day = java.util.Calendar.getInstance();
        for (int i = 0; i < dayNum; i++) {
            day.clear();
            day.set(year, month - 1, startDay + i);
            long begin = day.getTimeInMillis();
            day.add(java.util.Calendar.DAY_OF_MONTH, 1);
            long end = day.getTimeInMillis() - 1;
            for (int ch = 1; ch <= dev.channels; ch++) {
                if ((chanMask == 0 || (chanMask & (1L << (ch - 1))) != 0)
                        && !DevicesFile.search(dev, ch, begin, end, recordType, pictures).isEmpty()) {
                    days |= 1 << i;
                    break;
                }
            }
        }
        return new byte[]{(byte) days, (byte) (days >> 8), (byte) (days >> 16), (byte) (days >> 24)};
    }

    static TDevNodeInfor info(String devId, String address, int port, String user, String pwd) {
        TDevNodeInfor info = new TDevNodeInfor();
        info.pDevId = devId == null ? "" : devId;
        info.pAddress = address == null ? "" : address;
        info.devport = port;
        info.pDevUser = user == null ? "" : user;
        info.pDevPwd = pwd == null ? "" : pwd;
        return info;
    }
}
