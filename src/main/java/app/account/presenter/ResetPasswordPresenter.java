/*
 * Requests a password-reset mail for a username and reports the result. Empty input is refused,
 * and so is the request when the device is offline. Otherwise the model's sendResetRequest runs.
 * An empty success payload is reported as an unregistered name. A non-empty one is taken as the
 * address the mail went to, masked by maskEmail and shown after the has-sent text. A String
 * failure payload is shown as a message.
 */
package app.account.presenter;

import android.text.TextUtils;

import com.velvelix.mvpart.util.Logger;
import com.velvelix.mvpart.util.NetworkUtils;
import com.taltalia.eye.App;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.ramona0.eye.R;

import mvp.BasePresenter;
import mvp.IPresenter;

import contract.ResetPasswordModel;
import contract.ResetPasswordView;

public class ResetPasswordPresenter extends BasePresenter<ResetPasswordModel, ResetPasswordView> implements IPresenter {
    public ResetPasswordPresenter(ResetPasswordModel model, ResetPasswordView view) {
        super(model, view);
    }

    public void sendResetEmail(String user) {
        if (TextUtils.isEmpty(user)) {
            getView().showToast(R.string.input_username);
        } else if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
            getView().showToast(R.string.net_error);
        } else {
            getView().showLoading();
            getModel().sendResetRequest(user, new LoadListenerImpl() {
                @Override
                public void onSuccess(Object data) {
                    super.onSuccess(data);

                    // The success payload is cast to String; null or empty leads to the
                    // not-registered result below.
                    final String email = (String) data;
                    if (TextUtils.isEmpty(email)) {
                        if (isViewAttached()) {
                            getView().hideLoading();
                            getView().showResetResult(getContext().getString(R.string.login_username_not_registered));
                        }
                    } else {
                        String maskedEmail = maskEmail(email);
                        if (isViewAttached()) {
                            getView().hideLoading();
                            getView().showResetResult(getContext().getString(R.string.has_sent) + " : " + maskedEmail);
                        }
                    }
                }

                @Override
                public void onFailure(Object data) {
                    super.onFailure(data);

                    if (data instanceof String) {
                        if (isViewAttached()) {
                            getView().hideLoading();
                            getView().showMessage((String) data);
                        }
                    }
                }
            });
        }
    }

    // Replaces the part before '@' with '*', keeping its first three characters when it is longer than three
    private String maskEmail(String email) {
        Logger.debug("disposeEmail = " + email);

        // An address without '@' is returned unchanged.
        if (email.lastIndexOf('@') < 0) {
            return email;
        }
        // Uses lastIndexOf, so with several '@' signs everything before the last one is the part
        // that gets masked.
        String head = email.substring(0, email.lastIndexOf('@'));
        StringBuilder sb = new StringBuilder();
        if (head.length() > 3) {
            for (int i = 3; i < head.length(); i++) {
                sb.append('*');
            }
            return head.substring(0, 3) + sb + email.substring(email.lastIndexOf('@'));
        } else {
            for (int i = 0; i < head.length(); i++) {
                sb.append('*');
            }
            return sb + email.substring(email.lastIndexOf('@'));
        }
    }
}
