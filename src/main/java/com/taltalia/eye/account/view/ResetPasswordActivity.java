/*
 * Password reset screen acting as the view for a ResetPasswordPresenter. The button sends the
 * entered user name to sendResetEmail, and the presenter writes its answer through
 * showResetResult.
 */
package com.taltalia.eye.account.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ramona0.eye.R;
import com.taltalia.eye.publico.base.BaseActivity;

import app.account.model.ResetPasswordModelImpl;
import app.account.presenter.ResetPasswordPresenter;
import contract.ResetPasswordView;

/**
 * Asks for a password reset e-mail for a user name and shows the answer.
 */
public class ResetPasswordActivity extends BaseActivity<ResetPasswordPresenter> implements ResetPasswordView {
    private EditText etUsername;
    private TextView tvResult;

    @Override
    public int getLayoutId() {
        return R.layout.account_activity_reset_password;
    }

    @Override
    public ResetPasswordPresenter createPresenter() {
        return new ResetPasswordPresenter(new ResetPasswordModelImpl(), this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        etUsername = findViewById(R.id.et_reset_username);
        tvResult = findViewById(R.id.tv_reset_result);
    }

    @Override
    public void initListeners() {
        findViewById(R.id.btn_reset_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user name goes through getInputText before it reaches the presenter.
                getPresenter().sendResetEmail(getInputText(etUsername));
            }
        });
    }

    @Override
    public void showResetResult(String result) {
        // Whatever text the presenter supplies replaces the previous answer shown.
        tvResult.setText(result);
    }
}
