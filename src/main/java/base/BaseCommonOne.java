package base;

import mvp.BaseFragment;
import mvp.DeviceManageModel;

/**
 * Abstract fragment base that also acts as a DeviceManageModel.
 */
public abstract class BaseCommonOne extends BaseFragment implements DeviceManageModel {

    protected BaseCommonOne() {
        // Both arguments to the superclass constructor are always null.
        super(null, null);
    }
}
