package com.Player.web.websocket;

/*
 * Stand-in for the vendor's cloud SDK, not the vendor's code: a server reply's header.
 */
public class Header {
    /** 200 ok; 401 wrong password, 404 unknown user or device, 409 user exists. */
    public int e;
    /** The reply's text: the failure message, or the e-mail of a password reset. */
    public String d;

    public Header(int code, String text) {
        this.e = code;
        this.d = text;
    }
}
