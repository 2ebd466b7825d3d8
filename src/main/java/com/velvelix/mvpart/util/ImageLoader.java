package com.velvelix.mvpart.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Loads a local image file into a view; the listener sees the drawable first and may take over.
 */
public final class ImageLoader {

    public interface LoadListener {
        /**
         * Returns true when it has shown the drawable itself.
         */
        boolean onLoaded(Drawable drawable);
    }

    private ImageLoader() {
    }

    public static void load(Context context, String path, ImageView view, LoadListener listener) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        Drawable drawable = bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        if (listener != null && listener.onLoaded(drawable)) {
            return;
        }
        view.setImageDrawable(drawable);
    }
}
