package base;

import mvp.BaseFragment;
import mvp.DeviceManageModel;

/**
 * Abstract fragment base that also acts as a DeviceManageModel.
 */
public abstract class BaseCommonTwo extends BaseFragment implements DeviceManageModel {

    protected BaseCommonTwo() {
        // Both arguments to the superclass constructor are always null.
        super(null, null);
    }
}
