package contract;

import mvp.BaseView;

/**
 * The view of a page with a grid of play windows and its devices; the window calls are in
 * callback.PlayWindowListener.
 */
public interface DeviceListContract extends BaseView {
}
