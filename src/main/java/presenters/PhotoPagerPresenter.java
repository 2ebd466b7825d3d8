/*
 * Wraps one path in a single-element list so the model's list-based save and delete can act on the
 * shown photo. A save reports success or failure as a message; a delete calls onFileDeleted, or
 * shows a failure message.
 */
package presenters;

import com.ramona0.eye.R;

import contract.PhotoPagerView;

import models.PhotoPagerModel;

import java.util.Collections;

import mvp.BasePresenter;

/**
 * The photo pager's presenter: saves the shown file to the gallery or deletes it.
 */
public class PhotoPagerPresenter extends BasePresenter<PhotoPagerModel, PhotoPagerView> {
    public PhotoPagerPresenter(PhotoPagerModel model, PhotoPagerView view) {
        super(model, view);
    }

    public void saveFile(String path) {
        if (isViewAttached() && isModelAttached()) {
            boolean ok = getModel().saveToGallery(getContext(), Collections.singletonList(path));
            getView().showMessage(ok ? R.string.operation_success : R.string.operation_fail);
        }
    }

    public void deleteFile(String path) {
        // Once the view or the model is detached, both actions do nothing.
        if (!isViewAttached() || !isModelAttached()) {
            return;
        }
        if (getModel().deleteFiles(Collections.singletonList(path))) {
            getView().onFileDeleted(path);
        } else {
            getView().showMessage(R.string.operation_fail);
        }
    }
}
