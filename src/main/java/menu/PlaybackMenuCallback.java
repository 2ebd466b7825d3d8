package menu;

import com.taltalia.eye.publico.entity.AlarmOutputEntity;

import com.taltalia.eye.publico.entity.PlaybackSpeed;

/**
 * The play pages' bottom-menu callback: the page and its presenter push window states into the
 * menu's icons through it. Every member does nothing by default, so each menu overrides only the
 * icons it shows.
 */
public interface PlaybackMenuCallback {
    default void setSoundState(boolean soundOn) {
    }

    default void setPauseState(boolean paused) {
    }

    default void setRecordState(boolean recording) {
    }

    default void setZoomed(boolean zoomed) {
    }

    default void setControlsEnabled(boolean enabled) {
    }

    default void onRestore(boolean isPlaying) {
    }

    default void onRewindSpeedChanged(PlaybackSpeed speed) {
    }

    default void onForwardSpeedChanged(PlaybackSpeed speed) {
    }

    default void updatePlayState(boolean isPlaying) {
    }

    default void updateRefreshState(boolean hasPendingRefresh) {
    }

    default void setGestureMode(boolean enabled) {
    }

    default void setTalkState(boolean talking) {
    }

    default void setEnabled(boolean enabled) {
    }

    default void setLayout(int layoutCount) {
    }

    default void setPtzShow(boolean show) {
    }

    /** A row of the alarm output list was switched; its state is the wanted one. */
    default void onAlarmOutputClick(AlarmOutputEntity output) {
    }
}
