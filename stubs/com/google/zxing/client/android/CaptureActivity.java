/*
 * Stand-in for the customised zxing Android module's CaptureActivity, not the vendor's code: the
 * camera is a device, so this only sets up the screen and keeps the members the scanner calls.
 * Codes reach the subclass through onDecode (the app decodes picked images itself).
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

public abstract class CaptureActivity extends Activity {

    private int beepRes;
    private long restartDelay = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        findViewById(getPreviewViewId());
        findViewById(getViewfinderViewId());
    }

    /** The sound played on a decode when ScannerConfig.IS_PLAY_BEEP is set. */
    public void setBeepManageRes(int rawRes) {
        beepRes = rawRes;
    }

    /** Asks for the next camera frame to be decoded after the delay (no camera here). */
    public void restartPreviewAfterDelay(long delayMs) {
        restartDelay = delayMs;
    }

    protected abstract void onDecode(String text);

    protected abstract int getPreviewViewId();

    protected abstract int getContentViewId();

    protected abstract int getViewfinderViewId();
}
