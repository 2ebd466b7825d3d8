package com.taltalia.eye.publico.widget.playwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * One cell of the paged grid. Its child 0 is the play window (a RelativeLayout whose child 0 is
 * the window's ImageView); the name label and overlays sit in it too.
 */
public class PlayCellLayout extends RelativeLayout {

    public PlayCellLayout(Context context) {
        super(context);
    }

    public PlayCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes the play window out of this cell, so it can be kept and put into another cell.
     */
    public void detachChild(View child) {
        removeView(child);
    }
}
