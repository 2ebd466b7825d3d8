/*
 * Registration screen acting as the view for a RegisterPresenter. The button hands the four field
 * values to register, and on success the presenter calls navigateToLogin with the account to pass
 * back to the login screen.
 */
package com.taltalia.eye.account.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ramona0.eye.R;
import com.taltalia.eye.publico.base.BaseActivity;

import app.account.model.RegisterModelImpl;
import app.account.presenter.RegisterPresenter;
import contract.RegisterView;

/**
 * Registers an account (user, password twice, e-mail) and goes back to the login screen with
 * it filled in.
 */
public class RegisterActivity extends BaseActivity<RegisterPresenter> implements RegisterView {
    private EditText etUsername;
    private EditText etPassword;
    private EditText etConfirm;
    private EditText etEmail;

    @Override
    public int getLayoutId() {
        return R.layout.account_activity_register;
    }

    @Override
    public RegisterPresenter createPresenter() {
        return new RegisterPresenter(new RegisterModelImpl(), this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        etUsername = findViewById(R.id.et_register_username);
        etPassword = findViewById(R.id.et_register_password);
        etConfirm = findViewById(R.id.et_register_confirm);
        etEmail = findViewById(R.id.et_register_email);
    }

    @Override
    public void initListeners() {
        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user name and e-mail go through getInputText, while both password fields are
                // passed exactly as typed.
                getPresenter().register(getInputText(etUsername), etPassword.getText().toString(),
                        etConfirm.getText().toString(), getInputText(etEmail));
            }
        });
    }

    @Override
    public void navigateToLogin(String username, String pwd) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(LoginActivity.EXTRA_USERNAME, username);
        intent.putExtra(LoginActivity.EXTRA_PASSWORD, pwd);
        // With CLEAR_TOP and SINGLE_TOP, a LoginActivity already in the task is brought to the top
        // with the activities above it cleared, and it receives the intent in onNewIntent instead
        // of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // This screen finishes as well, so it is not left behind the login screen.
        finish();
    }
}
