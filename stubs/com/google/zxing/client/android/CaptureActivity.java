/*
 * Stand-in for the customised zxing Android module's CaptureActivity, not the vendor's code: the
 * camera is a device, so this only sets up the screen and keeps the members the scanner calls.
 * Codes reach the subclass through onDecode; a picture picked with the picture button (the
 * layout's android:onClick="pickPicture") comes back to the subclass as request 2, which decodes it.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public abstract class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
    }

    /** The picture button: picks an image to decode, answered as request 2. */
    public void pickPicture(View view) {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 2);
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
