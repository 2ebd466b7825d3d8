package l;

import android.os.Bundle;

import mvp.DeviceManageModel;

/**
 * The set-up hooks QFragment runs, in this order: createPresenter, initViews, initData,
 * initListeners. getLayoutId gives the layout inflated before them.
 */
public interface IView {
    int getLayoutId();

    DeviceManageModel createPresenter();

    default void initViews(Bundle savedInstanceState) {
    }

    default void initData() {
    }

    default void initListeners() {
    }
}
