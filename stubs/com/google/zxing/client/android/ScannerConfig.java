/*
 * Stand-in for the customised zxing Android module's ScannerConfig, not the vendor's code: the
 * scanner's settings, and the decode hints QrCodeParseUtils uses.
 */
package com.google.zxing.client.android;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class ScannerConfig {
    public static boolean IS_VIBRATE = false;
    public static boolean IS_PLAY_BEEP = false;
    /** Bottom offset of the scan frame. */
    public static int FRAME_BOTTOM = 0;

    static Map<DecodeHintType, Object> decodeHints() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        return hints;
    }
}
