package common;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.taltalia.eye.publico.entity.AbilityCache;

import io.reactivex.Observable;

import mvp.BaseModel;

/**
 * Model of a player page: reads a device's ability set, through the app's client or a player.
 */
public interface PlayerContract extends BaseModel {
    Observable queryAbilityByClient(PlayerClient client, String dev, AbilityCache cache);

    Observable queryAbility(PlayerCore playerCore, AbilityCache cache, int... masks);
}
