package com.Player.Source;

/*
 * Stand-in for the vendor's camera SDK, not the vendor's code: receiver of data pushed by devices
 * (type 2305 = alarm: data[0] state, data[1] kind, data[2] channel); PlayerCore.DeliverP2pData
 * hands the stand-in's pushes to it.
 */
public interface OnP2PDataListener {
    void callBackDataEx(long PCamera, int type, byte[] data, int index);

    void callBackData(long PCamera, int type, long data, int index);
}
