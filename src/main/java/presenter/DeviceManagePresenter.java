package presenter;

import mvp.DeviceManageModel;

/**
 * Presenter of the device manager page (DeviceManageFragment). The screen does its work itself, so there is
 * nothing to release.
 */
public class DeviceManagePresenter implements DeviceManageModel {

    @Override
    public void onDestroy() {
    }
}
