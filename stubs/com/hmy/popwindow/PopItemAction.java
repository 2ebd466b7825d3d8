/*
 * Stand-in for the PopWindow library's PopItemAction (com.hmy.popwindow), not the vendor's code:
 * one row of a PopWindow, written from its callers (a text, and either a click callback or the
 * Cancel style that only closes the window).
 */
package com.hmy.popwindow;

public class PopItemAction {

    public enum PopItemStyle {
        Normal, Cancel
    }

    public interface OnClickListener {
        void onClick();
    }

    private final CharSequence text;
    private final PopItemStyle style;
    private final OnClickListener listener;

    public PopItemAction(CharSequence text, OnClickListener listener) {
        this.text = text;
        this.style = PopItemStyle.Normal;
        this.listener = listener;
    }

    public PopItemAction(CharSequence text, PopItemStyle style) {
        this.text = text;
        this.style = style;
        this.listener = null;
    }

    public CharSequence getText() {
        return text;
    }

    public PopItemStyle getStyle() {
        return style;
    }

    public OnClickListener getListener() {
        return listener;
    }
}
