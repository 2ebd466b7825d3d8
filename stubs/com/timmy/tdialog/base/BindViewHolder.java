package com.timmy.tdialog.base;

import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for TDialog's view holder, not the vendor's code: sets text and visibility of the
 * views of one list row.
 */
public class BindViewHolder {
    public final View itemView;

    public BindViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public BindViewHolder setText(int viewId, CharSequence text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
        return this;
    }

    public BindViewHolder setVisibility(int viewId, int visibility) {
        itemView.findViewById(viewId).setVisibility(visibility);
        return this;
    }
}
