package com.Player.web.response;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the vendor's cloud SDK, not the vendor's code: the reply to an online state query.
 */
public class ResponseDevState extends ResponseCommon {
    public Body b = new Body();

    public ResponseDevState(int code, String text) {
        super(code, text);
    }

    public static class Body {
        public List<DevState> devs = new ArrayList<>();
    }
}
