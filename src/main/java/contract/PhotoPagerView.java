package contract;

import mvp.BaseView;

/**
 * The photo pager as its presenter sees it: a file was deleted, or a result to show.
 */
public interface PhotoPagerView extends BaseView {
    void onFileDeleted(String path);

    void showMessage(int resId);
}
