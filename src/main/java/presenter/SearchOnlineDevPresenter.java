package presenter;

import mvp.IPresenter;

/**
 * Presenter of the LAN search screen (SearchOnlineDevActivity). The screen does its work itself, so there is
 * nothing to release.
 */
public class SearchOnlineDevPresenter implements IPresenter {

    @Override
    public void onDestroy() {
    }
}
