package playback.contract;

import android.content.Context;

import com.Player.Core.PlayerCore;
import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.entity.PlaybackQuery;
import com.taltalia.eye.publico.entity.RecordFilter;

import io.reactivex.Observable;

import common.PlayerContract;
import com.taltalia.eye.publico.entity.PlaybackSpeed;

/**
 * Playback operations on top of the shared player contract: record search, speed choices, and
 * starting playback in a window.
 */
public interface PlaybackContract extends PlayerContract {
    Observable searchVideoFiles(Device device, PlaybackQuery condition, RecordFilter status);

    PlaybackSpeed[] loadSpeedItems(Context context);

    PlaybackSpeed[] getSpeedItems();


    Observable startPlayback(PlayerCore player, int windowIndex, int transCode);
}
