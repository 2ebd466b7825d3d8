/*
 * View that reports player errors by result code and shows parameter maps.
 */
package playback.contract;

import java.util.Map;

import mvp.BaseView;

public interface PlayerStateView extends BaseView {
    void showError(int resultCode);

    void showParams(Map info);


}
