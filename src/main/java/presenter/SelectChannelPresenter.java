package presenter;

import contract.SelectChannelView;
import model.ChannelModel;
import mvp.BasePresenter;

/**
 * The presenter of the channel pickers. It holds the model and the view until onDestroy.
 */
public class SelectChannelPresenter extends BasePresenter<ChannelModel, SelectChannelView> {

    public SelectChannelPresenter(ChannelModel model, SelectChannelView view) {
        super(model, view);
    }
}
