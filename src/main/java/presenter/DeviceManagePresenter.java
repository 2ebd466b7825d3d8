package presenter;

import mvp.IPresenter;

/**
 * Presenter of the device manager page (DeviceManageFragment). The screen does its work itself, so there is
 * nothing to release.
 */
public class DeviceManagePresenter implements IPresenter {

    @Override
    public void onDestroy() {
    }
}
