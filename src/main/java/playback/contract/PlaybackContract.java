package playback.contract;

import android.content.Context;

import com.Player.Core.PlayerCore;
import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.entity.RecordCondition;
import com.taltalia.eye.publico.entity.RecordStatus;

import io.reactivex.Observable;

import common.PlayerContract;
import v0.PlaybackSpeed;

/**
 * Playback operations on top of the shared player contract: record search, speed choices, and
 * starting playback in a window.
 */
public interface PlaybackContract extends PlayerContract {
    Observable queryRecords(Device device, RecordCondition condition, RecordStatus status);

    PlaybackSpeed[] loadSpeedItems(Context context);

    PlaybackSpeed[] getSpeedItems();


    Observable startPlayback(PlayerCore player, int windowIndex, int transCode);
}
