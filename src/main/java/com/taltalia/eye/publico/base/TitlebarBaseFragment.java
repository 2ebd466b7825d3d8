/*
 * Gives every page built on it a shared title bar, toast helpers and a blocking loading dialog,
 * and holds back first-load work until the page is both resumed and visible. The binding class
 * fills titleBar from the layout, and the title setters all dereference it, so they may only run
 * while the view is bound. The lazyLoaded flag is shared by onResume and onHiddenChanged:
 * whichever first sees the page resumed and not hidden sets it and calls onLazyLoad. The loading
 * dialog is created on the first showLoading and dismissed in onDestroyView.
 */
package com.taltalia.eye.publico.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.hjq.toast.ToastUtils;
import com.velvelix.mvpart.base.QFragment;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import mvp.IPresenter;

/**
 * A page of the main window whose layout has the title bar (R.id.publico_titlebar, bound by
 * TitlebarBaseFragment_ViewBinding). initTitleBar runs before QFragment's hooks; onLazyLoad runs
 * once, the first time the page is shown.
 */
public abstract class TitlebarBaseFragment<P extends IPresenter> extends QFragment<P> {

    protected CommonTitleBar titleBar;
    private ProgressDialog loadingDialog;
    /**
     * Never cleared, so onLazyLoad does not run again when the view is recreated on the same
     * fragment instance.
     */
    private boolean lazyLoaded;

    /**
     * Empty hook for subclasses; it runs before super.onActivityCreated, so the title bar can be
     * set up first.
     */
    public void initTitleBar(Bundle savedInstanceState) {
    }

    protected void onLazyLoad() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        initTitleBar(savedInstanceState);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page added while hidden, such as an unselected tab, is resumed but not shown; it waits
        // here and loads later through onHiddenChanged(false).
        if (!lazyLoaded && !isHidden()) {
            lazyLoaded = true;
            onLazyLoad();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The mirror case: the page is shown while already resumed. If the host is paused,
        // isResumed is false and the next onResume does the load instead.
        if (!hidden && !lazyLoaded && isResumed()) {
            lazyLoaded = true;
            onLazyLoad();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public P getPresenter() {
        // Generics are erased, so this cast never fails here; a presenter of the wrong type only
        // shows up where the caller uses it.
        return (P) super.getPresenter();
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    /**
     * True while the page still has its views, so a late callback may touch them.
     */
    public boolean isViewAlive() {
        // A callback that arrives after onDestroyView, or before the view exists, sees false
        // because rootView or getView is then null.
        return isAdded() && rootView != null && getView() != null;
    }

    public View getTitleBar() {
        return titleBar;
    }

    public void setTitleText(String title) {
        // Throws NullPointerException if called before the binding sets titleBar or after unbind
        // clears it.
        titleBar.getCenterTextView().setText(title);
    }

    public void setTitleAndLeftButton(String title, int leftIcon, View.OnClickListener listener) {
        setTitleText(title);
        setTitleLeftButton(leftIcon, listener);
    }

    public void setTitleLeftButton(int icon, View.OnClickListener listener) {
        titleBar.getLeftImageButton().setImageResource(icon);
        titleBar.getLeftImageButton().setOnClickListener(listener);
    }

    public void setRightButton(int icon, View.OnClickListener listener) {
        // Forces the button visible, which undoes an earlier setTitleRightVisible(false).
        titleBar.getRightImageButton().setVisibility(View.VISIBLE);
        setRightIcon(icon);
        titleBar.getRightImageButton().setOnClickListener(listener);
    }

    public void setRightIcon(int icon) {
        titleBar.getRightImageButton().setImageResource(icon);
    }

    public void setTitleLeftVisible(boolean visible) {
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        titleBar.getLeftImageButton().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTitleRightVisible(boolean visible) {
        titleBar.getRightImageButton().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void showToast(String text) {
        ToastUtils.show(text);
    }

    public void showMessage(int resId) {
        ToastUtils.show(resId);
    }

    public void showMessage(String message) {
        ToastUtils.show(message);
    }

    public void showLoading() {
        // Created once and reused; because it is not cancelable, the back key cannot close it and
        // only hideLoading does.
        if (loadingDialog == null) {
            // Needs the page attached, since getHostActivity returns null otherwise.
            loadingDialog = new ProgressDialog(getHostActivity());
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        // Safe to call when showLoading never ran or the dialog is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view is torn down so the dialog's window does not outlive the page.
        hideLoading();
        super.onDestroyView();
    }
}
