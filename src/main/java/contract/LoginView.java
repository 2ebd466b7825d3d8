/*
 * Lists the calls LoginPresenter makes on the login screen: toasts and messages, a loading state,
 * the saved checkboxes and fields, and going home.
 */
package contract;

import mvp.BaseView;

/**
 * The login screen as LoginPresenter sees it.
 */
public interface LoginView extends BaseView {
    void showToast(int resId);

    void showLoading();

    void hideLoading();

    void showMessage(String message);

    void navigateToHome();

    void setAutoLoginChecked(boolean checked);

    void setRememberChecked(boolean checked);

    void setUsername(String username);

    void setPassword(String password);
}
