/*
 * Holds the model and view a presenter was built with until onDestroy clears both. Callers check
 * isViewAttached before using getView afterwards.
 */
package mvp;

import android.content.Context;

import com.taltalia.eye.App;

/**
 * Presenter base: holds the model and the view until onDestroy.
 */
public abstract class BasePresenter<M, V> implements IPresenter {
    private M model;
    private V view;

    public BasePresenter(M model, V view) {
        this.model = model;
        this.view = view;
    }

    public M getModel() {
        return model;
    }

    public V getView() {
        return view;
    }

    public boolean isModelAttached() {
        return model != null;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public Context getContext() {
        // An Activity view is its own Context; otherwise the application context is used.
        if (view instanceof Context) {
            return (Context) view;
        }
        return App.getContext();
    }

    @Override
    public void onDestroy() {
        // Dropping the references lets the destroyed view be collected while async work still
        // holds the presenter.
        view = null;
        model = null;
    }
}
