/*
 * Stand-in for the customised zxing Android module's QrCodeParseUtils, not the vendor's code:
 * decodes a QR code picture with zxing core.
 */
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;

public class QrCodeParseUtils {

    public interface LogCallBack {
        void onLog(String msg);
    }

    private static LogCallBack logCallBack;

    public static void setLogCallBack(LogCallBack callBack) {
        logCallBack = callBack;
    }

    /**
     * Decodes the picture at the uri; null when it cannot be read or holds no QR code.
     */
    public static String syncDecodeQRCode(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                log("not a picture: " + uri);
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                    ScannerConfig.decodeHints()).getText();
        } catch (Exception e) {
            log("decode failed: " + e);
            return null;
        }
    }

    private static void log(String msg) {
        if (logCallBack != null) {
            logCallBack.onLog(msg);
        }
    }
}
