package contract;

import mvp.BaseView;

/**
 * The local video player screen as its presenter sees it. Times are given in milliseconds and
 * as "mm:ss"; showMessage tells a result.
 */
public interface PlayLocalVideoView extends BaseView {
    void showProgress(int position, String time);

    void showDuration(int duration, String time);

    void showSoundState(boolean soundOn);

    void showPlayState(boolean isPlaying);

    void onPlayerClosed();

    void showMessage(int resId);
}
