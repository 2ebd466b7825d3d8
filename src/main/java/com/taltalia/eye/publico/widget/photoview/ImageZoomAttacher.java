package com.taltalia.eye.publico.widget.photoview;

import android.widget.ImageView;

import callback.PlayWindowListener;
import contract.PreviewView;
import mode.DisplayMode;

/**
 * Shows a live preview window's picture in a display mode: the whole frame in proportion, or
 * stretched over the window. The mode stays on the picture after release; the attacher only lets
 * go of the picture and the page.
 */
public class ImageZoomAttacher implements PhotoViewController {
    private ImageView imageView;
    private PlayWindowListener listener;

    public ImageZoomAttacher(ImageView imageView, DisplayMode mode, PreviewView listener) {
        this.imageView = imageView;
        this.listener = listener;
        imageView.setScaleType(mode == DisplayMode.EQUAL_PROPORTION_MODE
                ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
    }

    @Override
    public void attachTo(PlayWindowListener listener) {
        this.listener = listener;
    }

    @Override
    public void cleanup() {
        imageView = null;
    }

    @Override
    public void release() {
        cleanup();
        listener = null;
    }
}
