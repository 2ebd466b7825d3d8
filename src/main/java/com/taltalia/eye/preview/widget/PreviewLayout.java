package com.taltalia.eye.preview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ramona0.eye.R;

/**
 * Root of the live preview page. It lets the floating window menu (preview_ll_window_menu) show
 * only while that is enabled.
 */
public class PreviewLayout extends RelativeLayout {

    public PreviewLayout(Context context) {
        super(context);
    }

    public PreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWindowMenuEnableShow(boolean enable) {
        View windowMenu = findViewById(R.id.preview_ll_window_menu);
        if (windowMenu != null && !enable) {
            windowMenu.setVisibility(View.GONE);
        }
    }
}
