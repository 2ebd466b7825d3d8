/*
 * Abstract base model that loads device ability bytes as an RxJava Observable. Each query reuses
 * bytes already in the AbilityCache, or else reads them on an io thread. The work then switches to
 * the main thread, stores freshly read bytes in the cache and maps the outcome to an integer code.
 * Inside the stream, AbilityState 0 means the bytes came from the cache, 1 a successful read and 2
 * a read that returned null. queryAbilityByClient looks up a device by id. queryAbility reads
 * through a PlayerCore and then checks the cache's state for each requested mask.
 */
package app.device.ability;

import android.text.TextUtils;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.App;
import com.taltalia.eye.publico.entity.AbilityCache;
import com.taltalia.eye.publico.entity.AbilityState;

import model.BaseModel;

import common.PlayerContract;

import playback.device.AbilityReader;
import playback.device.PathBuilder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * <p>
 * 设备能力集查询的基类
 */
public abstract class DeviceAbilityQuery extends BaseModel implements PlayerContract {

    /**
     * Emits one value: 0 when ability bytes are cached or were read, and -1 when the read returned
     * null.
     */
    @Override
    public Observable queryAbilityByClient(final PlayerClient client, final String dev, final AbilityCache cache) {
        return Observable.create(new ObservableOnSubscribe<AbilityState>() {
            @Override
            public void subscribe(ObservableEmitter<AbilityState> e) {
                // Any missing argument ends the stream with a NullPointerException instead of a
                // value.
                if (client == null || TextUtils.isEmpty(dev) || cache == null) {
                    Logger.warn("queryDevAbilityState 传入参数为空");
                    e.onError(new NullPointerException());
                    return;
                }

                AbilityState state;
                byte[] data = cache.getData();
                if (data != null) {
                    state = new AbilityState(0, data);
                } else {
                    // The read uses the App's shared PlayerClient.
                    data = AbilityReader.readAbilityBytes(App.getInstance().getPlayerClient(), dev);
                    state = new AbilityState(data == null ? 2 : 1, data);
                }

                e.onNext(state);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<AbilityState, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(AbilityState dst) {
                        int state = dst.getState();
                        if (state == 1 || state == 2) {
                            // Both fresh outcomes are written back, so a failed read stores its
                            // null data in the cache.
                            cache.setData(dst.getData());
                        }
                        return Observable.just(state == 2 ? -1 : 0);
                    }
                });
    }

    /**
     * Returns 3 when the read fails. Otherwise it asks cache.getState for each mask in turn and
     * returns the first 2 it meets, or else the last mask's state. With no masks it returns 0.
     * Example: masks whose states are 1, 2, 1 give 2, stopping at the second mask; states 1, 1
     * give 1.
     */
    @Override
    public Observable queryAbility(final PlayerCore playerCore, final AbilityCache cache, final int... masks) {
        return Observable.create(new ObservableOnSubscribe<AbilityState>() {
            @Override
            public void subscribe(ObservableEmitter<AbilityState> e) {
                if (playerCore == null || cache == null) {
                    Logger.warn("queryDevAbilityState 传入参数为空");
                    e.onError(new NullPointerException());
                    return;
                }

                AbilityState state;
                byte[] data = cache.getData();
                if (data != null) {
                    state = new AbilityState(0, data);
                } else {
                    data = PathBuilder.readAbility(playerCore);
                    state = new AbilityState(data == null ? 2 : 1, data);
                }

                e.onNext(state);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<AbilityState, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(AbilityState dst) {
                        int state = dst.getState();
                        if (state == 1 || state == 2) {
                            cache.setData(dst.getData());
                        }

                        if (state == 2) {
                            state = 3;
                        } else {
                            state = 0;
                            for (int i = 0; i < masks.length; i++) {
                                state = cache.getState(masks[i]);
                                Logger.debug("queryDevAbilityState： mask = " + masks[i] +
                                        ", state = " + state);
                                if (state == 2) {
                                    break;
                                }
                            }
                        }

                        return Observable.just(state);
                    }
                });
    }

}
