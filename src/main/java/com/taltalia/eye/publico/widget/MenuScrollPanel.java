package com.taltalia.eye.publico.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import menu.OnMenuScrollListener;

/**
 * Horizontal scroller of the bottom menu; its first child is the button row. Each scroll is passed
 * on with its offset.
 */
public class MenuScrollPanel extends HorizontalScrollView {
    private OnMenuScrollListener scrollListener;

    public MenuScrollPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(OnMenuScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrolled(l);
        }
    }
}
