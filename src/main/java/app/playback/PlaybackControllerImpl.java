/*
 * Wraps playback operations as RxJava Observables that run on the io scheduler: searching
 * recordings through PlaybackDeviceManager and changing speed through a PlayerCore. Each
 * Observable does its work only when subscribed and emits one value. No observeOn is applied, so
 * subscribers receive the value on an io thread unless they switch. Two fixed tables of
 * PlaybackSpeed entries supply the speed choices.
 */
package app.playback;

import android.content.Context;

import com.Player.Core.PlayerCore;
import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.entity.RecordFilter;
import com.taltalia.eye.publico.entity.PlaybackQuery;
import com.ramona0.eye.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import playback.device.PlaybackDeviceManager;
import app.device.ability.DeviceAbilityQuery;
import playback.contract.PlaybackContract;
import com.taltalia.eye.publico.entity.PlaybackSpeed;

public class PlaybackControllerImpl extends DeviceAbilityQuery implements PlaybackContract {

    /**
     * 查询录像
     */
    @Override
    public Observable searchVideoFiles(Device device, PlaybackQuery timeRange, RecordFilter recordFilter) {
        return Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter observableEmitter) {
                // Null arguments are reported through onError inside the subscription rather than
                // thrown at call time, so callers handle them on the same error path as query
                // failures.
                if (device == null || timeRange == null || recordFilter == null) {
                    Logger.error("searchVideoFileList 传入参数为空");
                    observableEmitter.onError(new NullPointerException());
                    return;
                }
                observableEmitter.onNext(PlaybackDeviceManager.getInstance().queryPlaybackRecords(device, timeRange, recordFilter));
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 设置回放速度
     */
    @Override
    public Observable setPlaybackSpeed(PlayerCore playerCore, final int direction, final int speed) {
        return Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter observableEmitter) {
                // The status code from SetPlayBackSpeed is emitted unchanged. Nothing here checks
                // it for success, so callers must interpret it.
                int status = playerCore.SetPlayBackSpeed(direction, speed);
                Logger.info("SetPlayBackSpeed result == " + status);
                observableEmitter.onNext(status);
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public PlaybackSpeed[] loadSpeedItems(Context context) {
        // The first entry takes its label from a string resource, which is why this table needs a
        // Context. The rest pair speed indices 0 to 4 with the labels x1 to x16.
        return new PlaybackSpeed[]{
                new PlaybackSpeed(0, 0, context.getString(R.string.playback_resume_normal)),
                new PlaybackSpeed(-2, 0, "x1"),
                new PlaybackSpeed(-2, 1, "x2"),
                new PlaybackSpeed(-2, 2, "x4"),
                new PlaybackSpeed(-2, 3, "x8"),
                new PlaybackSpeed(-2, 4, "x16")
        };
    }

    /**
     * 获取回放速率项
     */
    @Override
    public PlaybackSpeed[] getSpeedItems() {
        // Unlike loadSpeedItems, this table needs no resource lookup, so it takes no Context.
        return new PlaybackSpeed[]{
                new PlaybackSpeed(0, 0, "x1"),
                new PlaybackSpeed(1, 1, "x2"),
                new PlaybackSpeed(1, 2, "x4"),
                new PlaybackSpeed(1, 3, "x8"),
                new PlaybackSpeed(1, 4, "x16")
        };
    }
}
