package com.velvelix.mvpart.base;

import android.os.Bundle;

import mvp.IPresenter;

/**
 * The set-up hooks QFragment runs, in this order: createPresenter, initViews, initData,
 * initListeners. getLayoutId gives the layout inflated before them.
 */
public interface IView {
    int getLayoutId();

    IPresenter createPresenter();

    default void initViews(Bundle savedInstanceState) {
    }

    default void initData() {
    }

    default void initListeners() {
    }
}
