package presenter;

import mvp.DeviceManageModel;

/**
 * Presenter of the add / edit device form (AddDeviceActivity). The screen does its work itself, so there is
 * nothing to release.
 */
public class AddDevicePresenter implements DeviceManageModel {

    @Override
    public void onDestroy() {
    }
}
