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
 * setting a player's speed.
 */
public interface PlaybackContract extends PlayerContract {
    Observable searchVideoFiles(Device device, PlaybackQuery query, RecordFilter filter);

    PlaybackSpeed[] loadSpeedItems(Context context);

    PlaybackSpeed[] getSpeedItems();


    Observable setPlaybackSpeed(PlayerCore player, int direction, int speed);
}
