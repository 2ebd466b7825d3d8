package contract;

import mvp.BaseView;

/**
 * The view of the channel pickers (live preview and playback search).
 */
public interface SelectChannelView extends BaseView {
}
