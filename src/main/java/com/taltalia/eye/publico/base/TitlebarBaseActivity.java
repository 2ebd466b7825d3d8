package com.taltalia.eye.publico.base;

import android.view.View;

import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import mvp.IPresenter;

/**
 * A screen whose layout has the title bar (R.id.publico_titlebar, bound by
 * TitlebarBaseActivity_ViewBinding): title text, a left back button and one right button.
 */
public abstract class TitlebarBaseActivity<P extends IPresenter> extends BaseActivity<P> {

    protected CommonTitleBar mTitlebar;

    public void setTitleText(String title) {
        mTitlebar.getCenterTextView().setText(title);
    }

    public String getTitleText() {
        return mTitlebar.getCenterTextView().getText().toString();
    }

    /**
     * The title with a back button on the left.
     */
    public void setTitleWithBack(String title, int backIcon, View.OnClickListener listener) {
        setTitleText(title);
        mTitlebar.getLeftImageButton().setImageResource(backIcon);
        mTitlebar.getLeftImageButton().setOnClickListener(listener);
    }

    public void setRightButton(int icon, View.OnClickListener listener) {
        mTitlebar.getRightImageButton().setVisibility(View.VISIBLE);
        setRightIcon(icon);
        mTitlebar.getRightImageButton().setOnClickListener(listener);
    }

    public void setRightIcon(int icon) {
        mTitlebar.getRightImageButton().setImageResource(icon);
    }
}
