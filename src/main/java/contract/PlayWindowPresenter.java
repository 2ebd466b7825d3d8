package contract;

import com.Player.Core.PlayerCore;
import com.taltalia.eye.publico.entity.ChannelInfo;
import com.taltalia.eye.publico.entity.DeviceListState;

import io.reactivex.Observable;
import mvp.IPresenter;

/**
 * The presenter of a page with a grid of play windows: it owns the windows' state (ChannelInfo),
 * their devices and players (DeviceListState) and the selected window's player.
 */
public interface PlayWindowPresenter extends IPresenter {
    void startPreview();

    ChannelInfo getChannelInfo();

    DeviceListState getDeviceList();

    PlayerCore getPlayer();

    void setCurrentPlayer(PlayerCore player);

    /**
     * Binds the player to its window's device and picture, and emits true when it is ready to
     * Play(); refresh true drops its last picture first.
     */
    Observable<Boolean> startPlayer(PlayerCore player, boolean refresh);

    void refreshLayout(boolean orientationChanged);

    void pausePlayback();

    void resumePlayback();
}
