package com.taltalia.eye.play.view.fragment;

/**
 * What the play page's menus show for the selected window: its stream, whether it plays, whether
 * the menu is usable, the zoom type and the zoom view. A listener (the menu) is told of each
 * change.
 */
public class MenuState {
    private int streamType;
    private boolean playing;
    private boolean enable;
    private int zoomType;
    private boolean photoViewShow;
    private Runnable listener;

    public void setListener(Runnable listener) {
        this.listener = listener;
    }

    private void changed() {
        if (listener != null) {
            listener.run();
        }
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
        changed();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        changed();
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        changed();
    }

    public int getZoomType() {
        return zoomType;
    }

    public void setZoomType(int zoomType) {
        this.zoomType = zoomType;
        changed();
    }

    public void setPhotoViewShow(boolean photoViewShow) {
        this.photoViewShow = photoViewShow;
        changed();
    }
}
