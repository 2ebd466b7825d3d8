package contract;

import mvp.BaseView;

/**
 * The register screen as RegisterPresenter sees it.
 */
public interface RegisterView extends BaseView {
    void showToast(int resId);

    void showLoading();

    void hideLoading();

    void showMessage(String message);

    void navigateToLogin(String username, String pwd);
}
