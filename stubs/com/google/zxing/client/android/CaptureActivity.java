/*
 * Stand-in for the customised zxing Android module's CaptureActivity, not the vendor's code: the
 * camera is a device, so this only sets up the screen and keeps the members the scanner calls.
 * Codes reach the subclass through onDecode (the app decodes picked images itself).
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

public abstract class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
    }

    /** The decode sound; nothing is decoded from a camera here, so it is never played. */
    public void setBeepManageRes(int rawRes) {
    }

    /** Asks for the next camera frame after the delay; no camera here, so nothing to do. */
    public void restartPreviewAfterDelay(long delayMs) {
    }

    protected abstract void onDecode(String text);

    protected abstract int getPreviewViewId();

    protected abstract int getContentViewId();

    protected abstract int getViewfinderViewId();
}
