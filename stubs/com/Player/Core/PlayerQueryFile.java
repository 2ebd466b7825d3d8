package com.Player.Core;

import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TVideoFile;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the vendor's camera SDK, not the vendor's code: a file search on one channel of a
 * device of the devices file (DevicesFile). Create modes are the app's file types: 255 all,
 * 1 timer, 2 alarm, 4 manual (0 and other alarm kinds: see DevicesFile.search).
 */
public class PlayerQueryFile {
    public static final int NPC_D_MON_FILE_TYPE_RECORD = 0;
    public static final int NPC_D_MON_FILE_TYPE_PICTRUE = 1;
    public static final int NPC_D_MON_FILE_CREATE_MODE_ALL = 255;
    public static final int NPC_D_MON_FILE_CREATE_MODE_TIMER = 1;
    public static final int NPC_D_MON_FILE_CREATE_MODE_ALARM = 2;
    public static final int NPC_D_MON_FILE_CREATE_MODE_MANUAL = 4;

    private final String connParams;

    /** connParams: the channel's connection parameters (DevChNo = its 0-based channel). */
    public PlayerQueryFile(String connParams) {
        this.connParams = connParams;
    }

    /**
     * The channel's recordings (or pictures) overlapping begin..end (epoch milliseconds) of the
     * create mode, by start; empty when the device can't be reached.
     */
    public List<TVideoFile> QueryFile(int fileType, int createMode, long begin, long end) {
        DevicesFile.Dev dev = DevicesFile.reach(connParams);
        if (dev == null) {
            return new ArrayList<>();
        }
        TDevNodeInfor info = TDevNodeInfor.changeToTDevNodeInfor(connParams, 0);
        return DevicesFile.search(dev, info.iChNo + 1, begin, end, createMode, fileType == NPC_D_MON_FILE_TYPE_PICTRUE);
    }
}
