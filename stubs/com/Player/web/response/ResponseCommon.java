package com.Player.web.response;

import com.Player.web.websocket.Header;

/*
 * Stand-in for the vendor's cloud SDK, not the vendor's code: a server reply.
 */
public class ResponseCommon {
    public Header h;

    public ResponseCommon(int code, String text) {
        this.h = new Header(code, text);
    }
}
