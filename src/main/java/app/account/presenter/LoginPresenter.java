/*
 * Drives the login screen. It checks the entered name and password, shows loading, records the
 * auto-login choice, then sends a login request through the model and reports the result to the
 * view. A manual login first runs an asynchronous network probe, and the Handler message it gets
 * back decides whether the request goes out; an auto login goes straight to the request.
 * checkAutoLogin uses the loginChecked flag in UserSettings to decide whether saved credentials
 * are submitted on their own, and the show* methods fill the form from the model's saved values.
 * Each callback checks that the view or model is attached, since it may run after they are
 * detached.
 */
package app.account.presenter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.Player.web.websocket.NetTool;
import com.velvelix.mvpart.util.Logger;
import com.velvelix.mvpart.util.NetworkUtils;
import com.taltalia.eye.App;
import com.taltalia.eye.publico.entity.UserCredential;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.ramona0.eye.R;

import mvp.BasePresenter;
import mvp.IPresenter;

import app.preview.state.UserSettings;

import contract.LoginModel;
import contract.LoginView;

public class LoginPresenter extends BasePresenter<LoginModel, LoginView> implements IPresenter {
    public LoginPresenter(LoginModel model, LoginView view) {
        super(model, view);
    }

    public void login(String username, String pwd, boolean auto) {
        if (TextUtils.isEmpty(username)) {
            getView().showToast(R.string.input_username);
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            getView().showToast(R.string.input_pwd);
            return;
        }

        // The local connectivity check only applies to manual logins, which also get the NetTool
        // probe below.
        if (!auto && !NetworkUtils.isNetworkAvailable(App.getInstance())) {
            getView().showToast(R.string.net_error);
            return;
        }

        getView().showLoading();
        // The auto-login flag is stored before any request is made, so it keeps this attempt's
        // choice even if the login then fails.
        UserSettings.getInstance().setAutoLogin(auto);
        final UserCredential user = new UserCredential(username, pwd, auto);

        if (!auto) {//自动登录跳过
            // A Handler built without a Looper binds to the calling thread's looper, so login has
            // to be called on a looper thread such as the UI thread. Message what 0 means no
            // network; any other value goes on to performLogin.
            @SuppressLint("HandlerLeak") Handler networkHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        Logger.error("isNetWorkAvailable", "no network");
                        if (isViewAttached()) {
                            getView().hideLoading();
                            getView().showToast(R.string.loginfail);
                        }
                    } else {
                        Logger.info("isNetWorkAvailable", "has network");
                        performLogin(user);
                    }
                }
            };
            NetTool.isNetWorkAvailable(networkHandler);
        } else {
            performLogin(user);
        }

    }

    private String getUsername() {
        return getModel().getSavedUsername();
    }

    private boolean isAutoLogin() {
        return getModel().isAutoLoginEnabled();
    }

    private void performLogin(final UserCredential user) {
        // Sends no request if the view or model is detached, for example when the probe answers
        // after the screen has closed.
        if (!isViewAttached() || !isModelAttached()) {
            return;
        }

        getModel().loginRequest(user, new LoadListenerImpl() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);

                if (isModelAttached()) {
                    // Credentials are saved only after the server reports success.
                    getModel().saveLogin(user);
                }
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().showToast(R.string.login_succeed);
                    getView().navigateToHome();
                }
            }

            @Override
            public void onFailure(Object data) {
                super.onFailure(data);
                // Only a String failure payload hides the loading indicator and is shown as the
                // message text.
                if (data instanceof String) {
                    if (isViewAttached()) {
                        getView().hideLoading();
                        getView().showMessage((String) data);
                    }
                }
            }
        });
    }

    public void checkAutoLogin() {
        getView().setAutoLoginChecked(isAutoLogin());

        // Runs only when auto login is enabled and loginChecked is not set. It passes auto as
        // true, so the setting stays on and the network checks are skipped. Otherwise the flag
        // is cleared, so the next call may auto-login again.
        if (isAutoLogin() && !UserSettings.getInstance().isLoginChecked()) {
            login(getUsername(), getModel().getPassword(), true);
        } else {
            UserSettings.getInstance().setLoginChecked(false);
        }
    }

    public void showRememberState() {
        getView().setRememberChecked(getModel().isRememberEnabled());
    }

    public void showUsername() {
        getView().setUsername(getUsername());
    }

    public void showPassword() {
        // Starts empty, so when remember is off the password field is cleared instead of keeping
        // an earlier value.
        String password = "";
        if (getModel().isRememberEnabled()) {
            password = getModel().getPassword();
        }
        getView().setPassword(password);
    }
}
