package base;

import mvp.BasePresenter;
import mvp.IPresenter;

/**
 * Presenter base with neither a model nor a view attached.
 */
public abstract class DetachedPresenter extends BasePresenter implements IPresenter {

    protected DetachedPresenter() {
        // Both arguments to the superclass constructor are always null.
        super(null, null);
    }
}
