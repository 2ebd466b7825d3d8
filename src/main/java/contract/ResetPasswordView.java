package contract;

import mvp.BaseView;

/**
 * The reset password screen as ResetPasswordPresenter sees it.
 */
public interface ResetPasswordView extends BaseView {
    void showToast(int resId);

    void showLoading();

    void hideLoading();

    void showResetResult(String result);

    void showMessage(String message);
}
