package presenter;

import mvp.IPresenter;

/**
 * Presenter of the add / edit device form (AddDeviceActivity). The screen does its work itself, so there is
 * nothing to release.
 */
public class AddDevicePresenter implements IPresenter {

    @Override
    public void onDestroy() {
    }
}
