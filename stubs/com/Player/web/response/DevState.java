package com.Player.web.response;

/*
 * Stand-in for the vendor's cloud SDK, not the vendor's code: a device's online state.
 */
public class DevState {
    public String dev_id;
    /** 1 online, 0 offline. */
    public int state;
}
