/*
 * View side of the playback screen. It combines the device-list contract and play-window callbacks
 * with speed-list popups, calendar and record lists, loading and play state, per-window status and
 * access to the menu controller.
 */
package playback.contract;

import com.taltalia.eye.publico.entity.PlaybackSearchInfo;

import java.util.Calendar;
import java.util.List;

import callback.PlayWindowListener;
import contract.DeviceListContract;
import menu.PlaybackMenuCallback;
import com.taltalia.eye.publico.entity.PlaybackSpeed;

public interface DeviceListView extends DeviceListContract, PlayWindowListener {
    void setSearchParam(PlaybackSearchInfo searchInfo);
    /**
     * Each speed list receives the options plus the one to mark as current.
     */
    void onShowSpeedList(PlaybackSpeed[] speedIndexes, PlaybackSpeed selectedIndex);

    void onShowForwardSpeedList(PlaybackSpeed[] speedIndexes, PlaybackSpeed selectedIndex);

    void onRewindSpeedSelected(PlaybackSpeed selectedIndex);

    void showCalendarRecords(List list, Calendar calendar);

    void dismissRewindPopup();

    void onRefreshRequested();

    void onForwardSpeedSelected(PlaybackSpeed selectedIndex);

    void onLoadingChanged(boolean isLoading);

    void showRecords(List list, Calendar calendar, boolean playState);

    void selectSpeed(PlaybackSpeed selectedIndex);

    void setPlaying(boolean playState);

    /**
     * position names the window, and the text comes from a string resource id.
     */
    void setWindowStatus(int position, int descriptionResId, int type);

    PlaybackMenuCallback getMenuController();
}
