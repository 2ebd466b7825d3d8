/*
 * Base fragment that drives a presenter-backed screen through the fragment lifecycle. onAttach
 * stores the context, and onCreateView returns a cached root view. onActivityCreated then runs
 * initialize, which registers for events when enabled, builds the presenter and calls the view,
 * data and listener hooks in that order. onDestroyView undoes that work by unregistering,
 * destroying the presenter and unbinding, and onDetach drops the context. Helpers cover child
 * fragments, starting activities and toasts.
 */
package com.velvelix.mvpart.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.hjq.toast.ToastUtils;


import mvp.IPresenter;

import dispatch.EventDispatcher;

/**
 * Base fragment that inflates its layout once and binds it each time the view is made, runs its
 * setup steps after the host activity is created, and releases bindings in onDestroyView.
 */
public abstract class QFragment<P extends IPresenter>
        extends Fragment
        implements IView
{

    protected Context context;
    protected LayoutInflater layoutInflater;
    protected final String tag = this.getClass().getSimpleName();
    protected View rootView;
    private Unbinder unbinder;
    private IPresenter presenter;

    /**
     * The presenter is created before initViews, initData and initListeners, so those hooks can
     * already reach it through getPresenter.
     */
    private void initialize(Bundle savedInstanceState)
    {
        if (this.isEventBusEnabled()){EventDispatcher.getInstance().register(this);}

        this.presenter = this.createPresenter();
        this.initViews(savedInstanceState);
        this.initData();
        this.initListeners();
    }

    /**
     * Returns the inflater cached by onCreateView. If none is cached, it takes the system inflater
     * from the host activity and caches it for later calls.
     */
    public LayoutInflater getInflater()
    {
        LayoutInflater layoutInflater = this.layoutInflater;
        if (layoutInflater == null) {
            FragmentActivity activity = this.getActivity();
            layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        this.layoutInflater = layoutInflater;
        return this.layoutInflater;
    }

    public IPresenter getPresenter()
    {
        return presenter;
    }

    public boolean isEmpty(String text)
    {
        return TextUtils.isEmpty(text);
    }

    /**
     * A null child is ignored. An already added child is only shown, so it is not added twice. New
     * children are tagged with their simple class name. commitAllowingStateLoss lets this run
     * after state was saved, at the cost of the change being lost on restore.
     */
    protected void addChildFragment(int parentViewId, Fragment childFragment)
    {
        if (childFragment != null) {
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            if (childFragment.isAdded()) {
                transaction.show(childFragment);
            } else {
                transaction.add(parentViewId, childFragment, childFragment.getClass().getSimpleName());
            }
            transaction.commitAllowingStateLoss();
        }

    }

    public void openActivity(Class<?> targetActivityCls)
    {
        this.openActivityWithBundle(targetActivityCls, null);
    }

    public void openActivityWithBundle(Class<?> targetActivityCls, Bundle bundle)
    {
        this.openActivityAndFinish(targetActivityCls, bundle, false);
    }

    /**
     * Does nothing while the fragment has no host activity. Any bundle travels under the key
     * "BASE_INTENT_BUNDLE". The host is finished only after the new activity has been started, and
     * only when the flag is true.
     */
    public void openActivityAndFinish(Class<?> targetActivityCls, Bundle bundle, boolean isFinishCurrentActivity)
    {
        final FragmentActivity activity = this.getActivity();
        if (activity != null) {
            Intent intent = new Intent();
            intent.setClass(activity, targetActivityCls);
            if (bundle != null) {
                intent.putExtra("BASE_INTENT_BUNDLE", bundle);
            }
            this.startActivity(intent);
            if (isFinishCurrentActivity) {
                activity.finish();
            }
        }

    }

    public void showToast(int resID)
    {
        ToastUtils.show(resID);
    }

    public void showToastMessage(String message)
    {
        ToastUtils.show(message);
    }

    /**
     * Defaults to false. A subclass returning true is registered in initialize and unregistered in
     * onDestroyView, so the value should not change between those calls.
     */
    public boolean isEventBusEnabled()
    {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after each new view, pairing with onDestroyView, which releases what initialize set
        // up.
        this.initialize(savedInstanceState);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.layoutInflater = inflater;
        // The root view is inflated only once, and only for a positive layout id; later calls
        // reuse it, bound again when onDestroyView unbound it.
        if (this.rootView == null && this.getLayoutId() > 0) {
            // Inflated with a null parent, so layout parameters on the layout's root element are
            // not applied here.
            this.rootView = inflater.inflate(this.getLayoutId(), null);
            this.unbinder = ButterKnife.bind(this, this.rootView);
        } else if (this.unbinder == null) {
            this.unbinder = ButterKnife.bind(this, this.rootView);
        }

        // The root view is cached, so detach it from any previous parent before returning it
        ViewGroup parent = (ViewGroup) this.rootView.getParent();
        if (parent != null) {
            parent.removeView(this.rootView);
        }

        return this.rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (this.isEventBusEnabled()) {
            EventDispatcher.getInstance().unregister(this);
        }

        if (this.presenter != null) {
            this.presenter.onDestroy();
        }

        // Unbinder.EMPTY has nothing to release. Clearing the field makes the next onCreateView
        // bind again.
        if (this.unbinder != null && this.unbinder != Unbinder.EMPTY) {
            this.unbinder.unbind();
            this.unbinder = null;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Keeps the field from holding the host after detach; it is null before onAttach and after
        // this point.
        this.context = null;
    }
}
