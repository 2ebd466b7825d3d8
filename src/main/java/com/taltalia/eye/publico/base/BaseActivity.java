/*
 * Runs a fixed creation sequence for every screen: it sets the content view, binds the views,
 * makes the presenter and then calls the setup hooks. The presenter, the view binding and one
 * reused loading dialog are held for the screen's lifetime. onDestroy releases them in the order
 * dialog, presenter, binding. The remaining methods are shared helpers for toasts and text inputs.
 */
package com.taltalia.eye.publico.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.hjq.toast.ToastUtils;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import mvp.IPresenter;

/**
 * Base of the app's screens: sets the layout, binds its views, makes the presenter, then runs the
 * hooks in this order: initTitleBar, initData (the intent; a screen that finishes there goes no
 * further), initViews, initInputFilter, initListeners, loadData.
 */
public abstract class BaseActivity<P extends IPresenter> extends FragmentActivity {

    protected Context context;
    private P presenter;
    private Unbinder unbinder;
    private ProgressDialog loadingDialog;

    public abstract int getLayoutId();

    /**
     * Returns null unless a subclass overrides it, so getPresenter is null for screens without
     * one.
     */
    protected P createPresenter() {
        return null;
    }

    public void initTitleBar(Bundle savedInstanceState) {
    }

    public void initData(Bundle savedInstanceState) {
    }

    public void initViews(Bundle savedInstanceState) {
    }

    public void initInputFilter() {
    }

    public void initListeners() {
    }

    public void loadData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(getLayoutId());
        // Binding must follow setContentView because it looks the views up in the content just
        // set.
        unbinder = ButterKnife.bind(this);
        presenter = createPresenter();
        initTitleBar(savedInstanceState);
        initData(savedInstanceState);
        // A screen that calls finish in initData skips the remaining hooks, so they can rely on
        // valid data.
        if (isFinishing()) {
            return;
        }
        initViews(savedInstanceState);
        initInputFilter();
        initListeners();
        loadData();
    }

    public P getPresenter() {
        return presenter;
    }

    public FragmentActivity getHostActivity() {
        return this;
    }

    public String getInputText(TextView view) {
        // Trims whitespace, so an input of only spaces counts as empty in isInputEmpty.
        return view.getText().toString().trim();
    }

    public boolean isInputEmpty(TextView view) {
        return TextUtils.isEmpty(getInputText(view));
    }

    public void setInputText(TextView view, String text) {
        view.setText(text);
    }

    public void showToast(int resId) {
        ToastUtils.show(resId);
    }

    public void showToast(String text) {
        ToastUtils.show(text);
    }

    public void showMessage(int resId) {
        showMessage(getString(resId));
    }

    public void showMessage(String message) {
        ToastUtils.show(message);
    }

    public void showLoading() {
        // One dialog is made on first use and reused; it cannot be cancelled by the user, so
        // hideLoading must close it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        // Skips showing while the screen is finishing.
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the screen goes, then the presenter is told before the
        // views are unbound.
        hideLoading();
        if (presenter != null) {
            presenter.onDestroy();
        }
        if (unbinder != null) {
            unbinder.unbind();
            // Cleared so this screen's binding is not unbound a second time.
            unbinder = null;
        }
        context = null;
        super.onDestroy();
    }
}
