package com.Player.Source;

import java.io.Serializable;

/*
 * Stand-in for the vendor's camera SDK, not the vendor's code: one recording or picture on a
 * device, as the stand-in's searches return it (fields the app reads, months 1-based).
 */
public class TVideoFile implements Serializable {
    public String FileName;
    public int nFileSize;
    /** Recording kind: PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_TIMER, _ALARM or _MANUAL. */
    public int iCreateMode;
    /** 1-based channel on the device. */
    public int iChannel;
    public int syear, smonth, sday, shour, sminute, ssecond;
    public int eyear, emonth, eday, ehour, eminute, esecond;
}
