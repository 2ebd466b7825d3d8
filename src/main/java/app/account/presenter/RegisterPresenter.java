/*
 * Checks the registration form fields in a fixed order and shows the toast for the first rule that
 * fails. When every check passes it shows loading and sends the credential to the model's
 * registerAccount. On success it shows the new username and password in a message and moves to the
 * login screen with them. A String failure payload is shown as the message.
 */
package app.account.presenter;

import android.text.TextUtils;

import com.velvelix.mvpart.util.EmailUtils;
import com.velvelix.mvpart.util.NetworkUtils;
import com.taltalia.eye.App;
import com.taltalia.eye.publico.entity.UserCredential;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.ramona0.eye.R;

import mvp.BasePresenter;
import mvp.IPresenter;

import contract.RegisterModel;
import contract.RegisterView;

public class RegisterPresenter extends BasePresenter<RegisterModel, RegisterView> implements IPresenter {
    public RegisterPresenter(RegisterModel model, RegisterView view) {
        super(model, view);
    }

    public void register(String username, String pwd, String checkPwd, String email) {
        if (TextUtils.isEmpty(username)) {
            getView().showToast(R.string.input_username);
        } else if (TextUtils.isEmpty(pwd)) {
            getView().showToast(R.string.input_pwd);
        } else if (pwd.length() < 6) {
            // Passwords shorter than six characters are refused; "abc12" has length 5 and stops
            // here.
            getView().showToast(R.string.pwd_length);
        } else if (TextUtils.isEmpty(checkPwd)) {
            getView().showToast(R.string.input_confirm_pass);
        } else if (!pwd.equals(checkPwd)) {
            // This runs only after both fields are known non-empty, so the equals call is made on
            // a non-empty password.
            getView().showToast(R.string.different_password);
        } else if (TextUtils.isEmpty(email)) {
            getView().showToast(R.string.input_email);
        } else if (!EmailUtils.isValidEmail(email)) {
            getView().showToast(R.string.email_error);
        } else if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
            // Connectivity is checked last, so an offline user still sees field errors first.
            getView().showToast(R.string.net_error);
        } else {
            getView().showLoading();
            final UserCredential user = new UserCredential(username, pwd, email);

            getModel().registerAccount(user, new LoadListenerImpl() {
                @Override
                public void onSuccess(Object data) {
                    super.onSuccess(data);

                    if (isViewAttached()) {
                        getView().hideLoading();

                        // The message is built from three string resources: the keep-your-account
                        // notice, a newline, the username label and name, a comma, then the
                        // password label and password.
                        final String msg = getContext().getString(R.string.keep_your_account)
                                + "\n" + getContext().getString(R.string.username) + user.getUsername()
                                + ", " + getContext().getString(R.string.pwd_register) + user.getPwd();
                        getView().showMessage(msg);
                        // Hands the new username and password to the view's navigateToLogin after
                        // the message is shown.
                        getView().navigateToLogin(user.getUsername(), user.getPwd());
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
}
