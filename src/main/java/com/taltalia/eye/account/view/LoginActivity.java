/*
 * The login screen works as the view for a LoginPresenter: the presenter fills the fields and
 * boxes through the setters and calls navigateToHome when a login succeeds, and the activity
 * passes taps and typed values back to it. An account handed over in the intent extras is applied
 * by fillIn, both on a fresh start (from loadData) and when a running instance gets a new intent
 * (from onNewIntent). Auto-login is only checked from loadData, and only when no such account came
 * in.
 */
package com.taltalia.eye.account.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ramona0.eye.R;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.publico.base.BaseActivity;

import app.account.model.LoginModelImpl;
import app.account.presenter.LoginPresenter;
import app.preview.state.UserSettings;
import contract.LoginView;

/**
 * The app's first screen: the saved login (password when "remember" is on), log in, and the
 * ways to register and to reset a password. With auto-login saved it logs in by itself. The
 * register screen comes back here with the new account filled in (EXTRA_USERNAME/PASSWORD).
 */
public class LoginActivity extends BaseActivity<LoginPresenter> implements LoginView, View.OnClickListener {
    /**
     * These two keys are shared with RegisterActivity.navigateToLogin. A non-null username extra
     * alone decides that the intent carries an account.
     */
    public static final String EXTRA_USERNAME = "username";
    public static final String EXTRA_PASSWORD = "password";

    private EditText etUsername;
    private EditText etPassword;
    private CheckBox cbRemember;
    private CheckBox cbAutoLogin;

    @Override
    public int getLayoutId() {
        return R.layout.account_activity_login;
    }

    @Override
    public LoginPresenter createPresenter() {
        // The presenter gets the model and this activity, and answers through the LoginView
        // methods below.
        return new LoginPresenter(new LoginModelImpl(), this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        etUsername = findViewById(R.id.et_login_username);
        etPassword = findViewById(R.id.et_login_password);
        cbRemember = findViewById(R.id.cb_login_remember);
        cbAutoLogin = findViewById(R.id.cb_login_auto);
    }

    @Override
    public void initListeners() {
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_login_register).setOnClickListener(this);
        findViewById(R.id.tv_login_forget).setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // The saved values are requested before fillIn runs, so values from the intent are written
        // into the fields last.
        getPresenter().showUsername();
        getPresenter().showPassword();
        getPresenter().showRememberState();
        // Back from registering, the new account is filled in instead of logging in by itself.
        if (!fillIn(getIntent())) {
            getPresenter().checkAutoLogin();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see the new extras instead of
        // the ones the activity was first started with.
        setIntent(intent);
        // The result is ignored here, so a returning activity never reaches checkAutoLogin.
        fillIn(intent);
    }

    /**
     * Returns true only when a username extra is present. A missing password extra still passes
     * null to setPassword.
     */
    private boolean fillIn(Intent intent) {
        String username = intent.getStringExtra(EXTRA_USERNAME);
        if (username == null) {
            return false;
        }
        setUsername(username);
        setPassword(intent.getStringExtra(EXTRA_PASSWORD));
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // The user name goes through getInputText, while the password is passed exactly as
                // its EditText holds it.
                getPresenter().login(getInputText(etUsername), etPassword.getText().toString(), false);
                break;
            case R.id.tv_login_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_login_forget:
                startActivity(new Intent(this, ResetPasswordActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the two boxes for the next start, then opens the main screen.
     */
    @Override
    public void navigateToHome() {
        // The two boxes are stored only on this success path, so a failed login leaves the earlier
        // settings as they were.
        UserSettings settings = UserSettings.getInstance();
        settings.setRemember(cbRemember.isChecked());
        settings.setAutoLogin(cbAutoLogin.isChecked());
        startActivity(new Intent(this, MainActivity.class));
        // Finishing takes the login screen off the back stack, so Back from the main screen does
        // not return to it.
        finish();
    }

    @Override
    public void setAutoLoginChecked(boolean checked) {
        cbAutoLogin.setChecked(checked);
    }

    @Override
    public void setRememberChecked(boolean checked) {
        cbRemember.setChecked(checked);
    }

    @Override
    public void setUsername(String username) {
        etUsername.setText(username);
    }

    @Override
    public void setPassword(String password) {
        etPassword.setText(password);
    }
}
