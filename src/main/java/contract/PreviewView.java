/*
 * Declares what the live preview presenter can ask of its page: layout and window changes, stream,
 * zoom and menu mode updates, talk and lock controls, alarm badges, and toasts. Through
 * DeviceListContract and PlayWindowListener, the same object is also the presenter's view and
 * receives the play windows' callbacks.
 */
package contract;

import android.widget.ImageView;

import com.taltalia.eye.publico.entity.Device;

import callback.PlayWindowListener;
import menu.PlaybackMenuCallback;

/**
 * The live preview page as its presenter drives it.
 */
public interface PreviewView extends DeviceListContract, PlayWindowListener {
    void onLayoutChanged(int layout);

    ImageView updateWindowImage(int position);

    void attachPhotoView(int position);

    void updateStreamType(int streamType);

    /** Menu mode: 0 normal, 1 PTZ. */
    void onModeChanged(int oldType, int newType);

    void onPlayStopped(boolean hidePtzView);

    void showTalkDeviceSelector();

    void setMenuEnable(boolean enable);

    void updateZoomType(int zoomType);

    void onZeroChannelNotSupported();

    void onWindowClick(int currentPos);

    void refreshWindow(boolean updateRes, int position);

    void setLocked(boolean isPublic);

    void setWindowMenuEnableShow(boolean enable);

    void onPhotoViewChanged(boolean isShowPhotoView);

    void onOrientationChanged(boolean isLandscape);

    void onDoubleTapFinished(boolean isDoubleTap);

    void updateMenuMode(int currentMode, boolean isPortrait);

    void updateSpeed(int speedCount, int drawCount);

    void onAlarmStateChanged(int position, int type);

    void showCollectDialog(Device device);

    void showToast(int resID);

    void selectWindow(int channel);

    /**
     * Hands the presenter the page's bottom menu, so the presenter can push window states into the
     * menu's icons itself.
     */
    PlaybackMenuCallback getMenuController();
}
