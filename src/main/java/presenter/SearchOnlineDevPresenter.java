package presenter;

import mvp.DeviceManageModel;

/**
 * Presenter of the LAN search screen (SearchOnlineDevActivity). The screen does its work itself, so there is
 * nothing to release.
 */
public class SearchOnlineDevPresenter implements DeviceManageModel {

    @Override
    public void onDestroy() {
    }
}
