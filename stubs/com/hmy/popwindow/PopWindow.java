/*
 * Stand-in for the PopWindow library (com.hmy.popwindow), not the vendor's code: a bottom sheet
 * built on android.app.Dialog with a title, an optional content view and a column of item rows.
 * A row runs its callback and closes the window; the Cancel row only closes it. Written from its
 * callers' use (Builder, show, dismiss, isShowing).
 */
package com.hmy.popwindow;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet on a plain Dialog, built once from its Builder: a grey title row, then the content
 * view (taken out of any earlier parent so it can be added), then one row per item in the order
 * added, with Cancel rows in red. A tap closes the sheet before the row's callback runs.
 * Builder.setStyle ignores its style, so every window is laid out the same way.
 */
public class PopWindow {

    public enum PopWindowStyle {
        PopUp
    }

    private final Dialog dialog;

    private PopWindow(Builder builder) {
        final Activity activity = builder.activity;
        dialog = new Dialog(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        if (builder.title != null) {
            root.addView(row(activity, builder.title, Color.GRAY));
        }
        if (builder.contentView != null) {
            ViewGroup parent = (ViewGroup) builder.contentView.getParent();
            if (parent != null) {
                parent.removeView(builder.contentView);
            }
            root.addView(builder.contentView);
        }
        for (final PopItemAction action : builder.actions) {
            TextView item = row(activity, action.getText(),
                    action.getStyle() == PopItemAction.PopItemStyle.Cancel ? Color.RED : Color.BLACK);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (action.getListener() != null) {
                        action.getListener().onClick();
                    }
                }
            });
            root.addView(item);
        }
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static TextView row(Activity activity, CharSequence text, int color) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        int pad = (int) (14 * activity.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public static class Builder {
        private final Activity activity;
        private CharSequence title;
        private View contentView;
        private final List<PopItemAction> actions = new ArrayList<>();

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setStyle(PopWindowStyle style) {
            return this;
        }

        public Builder setTitle(int resId) {
            this.title = activity.getString(resId);
            return this;
        }

        public Builder addContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder addItemAction(PopItemAction action) {
            actions.add(action);
            return this;
        }

        public PopWindow create() {
            return new PopWindow(this);
        }
    }
}
