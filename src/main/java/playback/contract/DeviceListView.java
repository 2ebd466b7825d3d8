package playback.contract;

import com.taltalia.eye.publico.entity.PlaybackSearchInfo;

import java.util.Calendar;
import java.util.List;

import common.DeviceListContract;
import v0.PlaybackSpeed;

/**
 * View side of the playback device list. It shows devices, the speed menu, calendar records and
 * play state. Speeds are passed as PlaybackSpeed values, not as indexes.
 */
public interface DeviceListView extends DeviceListContract {
    void showDevice(PlaybackSearchInfo searchInfo);
    void showSpeedList(PlaybackSpeed[] speedIndexes, PlaybackSpeed selectedIndex);

    void updateSpeedList(PlaybackSpeed[] speedIndexes, PlaybackSpeed selectedIndex);

    void onSpeedSelected(PlaybackSpeed selectedIndex);

    void showCalendarRecords(List list, Calendar calendar);

    void showEmptyState();

    void refreshView();

    void highlightSpeed(PlaybackSpeed selectedIndex);

    void showProgress(int progress);

    void showRecords(List list, Calendar calendar, boolean playState);

    void selectSpeed(PlaybackSpeed selectedIndex);

    void setPlaying(boolean playState);
}
