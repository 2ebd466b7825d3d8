package contract;

import com.taltalia.eye.publico.entity.AlarmSource;

import java.util.List;

import mvp.BaseView;

/**
 * The file page as its presenter sees it. updateCount gets the number of files and the selected
 * paths (null after a load; the adapter's ItemSelectorListener calls give the selection).
 */
public interface FileManageView extends BaseView {
    void showTitle(String title);

    void updateCount(int count, Object selected);

    void onOperationResult(boolean isSuccess);

    void showFiles(List files);

    void refreshMode();

    void onEditModeChanged(AlarmSource mode);
}
