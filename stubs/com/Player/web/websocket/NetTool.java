package com.Player.web.websocket;

import android.os.Handler;

/*
 * Stand-in for the vendor's cloud SDK, not the vendor's code: the reachability probe of the
 * account server. The stand-in server is in the process, so it always answers what 1 (reachable).
 */
public class NetTool {
    public static void isNetWorkAvailable(Handler handler) {
        handler.sendEmptyMessage(1);
    }
}
