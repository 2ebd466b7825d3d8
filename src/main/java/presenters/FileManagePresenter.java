package presenters;

import com.taltalia.eye.publico.entity.AlarmSource;

import contract.FileManageView;

import com.taltalia.eye.publico.entity.FileItem;

import java.util.List;

import models.FileManageModel;
import mvp.BasePresenter;

/**
 * The file page's presenter: holds the page mode (Normal or Edit), loads the files and runs the
 * save and delete operations.
 */
public class FileManagePresenter extends BasePresenter<FileManageModel, FileManageView> {
    /** When set, the page skips its next load on resume (and clears it). */
    public boolean skipRefresh;
    /** When set, the page does not load on resume. */
    public boolean resultPending;
    private AlarmSource mode = AlarmSource.Normal;

    public FileManagePresenter(FileManageModel model, FileManageView view) {
        super(model, view);
    }

    public AlarmSource getMode() {
        return mode;
    }

    public void setMode(AlarmSource mode) {
        this.mode = mode;
        if (isViewAttached()) {
            getView().onEditModeChanged(mode);
        }
    }

    public void loadFiles() {
        if (!isViewAttached() || !isModelAttached()) {
            return;
        }
        List<FileItem> files = getModel().listFiles(getContext());
        getView().showFiles(files);
        // The list updateCount takes is the page's selection, which a load leaves empty.
        getView().updateCount(files.size(), null);
        if (mode == AlarmSource.Edit) {
            getView().refreshMode();
        }
    }

    public void saveLocal(List<String> paths) {
        if (isViewAttached() && isModelAttached()) {
            getView().onOperationResult(getModel().saveToGallery(getContext(), paths));
        }
    }

    public void deleteFiles(List<String> paths) {
        if (isViewAttached() && isModelAttached()) {
            getView().onOperationResult(getModel().deleteFiles(paths));
        }
    }
}
