/*
 * Keeps a header TextView as its first child, at zero height when idle, and treats the second
 * child as the content whose top position decides whether a downward drag becomes a pull. Touches
 * pass to the content until a downward move beyond the touch slop starts while the content is at
 * its top. From then on, the header grows with half the drag distance, capped at twice its full
 * height, and its text says whether releasing will refresh. startRefresh and stopRefresh set the
 * refreshing flag, the text and the header height; only startRefresh calls the listener.
 */
package com.taltalia.eye.publico.widget.XRefreshView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ramona0.eye.R;

import app.ui.scroll.ScrollDelegate;

/**
 * Pull-to-refresh container for one content view (a list). Pulling down while the content is at
 * its top shows a header; releasing past the header height starts a refresh.
 */
public class XRefreshView extends LinearLayout {

    private final TextView header;
    private final int headerHeight;
    private final int touchSlop;
    private final ScrollDelegate scrollDelegate = new ScrollDelegate();
    private OnXRefreshListener listener;
    private boolean pullRefreshEnable = true;
    private boolean refreshing;
    private boolean pulling;
    private float downY;

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The header's full height is 56 dp, which is also the pull distance a release must reach
        // to start a refresh.
        headerHeight = (int) (56 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText(R.string.xrefresh_pull);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content is the first inflated child, at index 1 behind the header added in the
        // constructor. With no inflated child, no view is attached to the scroll delegate.
        if (getChildCount() > 1) {
            scrollDelegate.attachView(getChildAt(1));
        }
    }

    public void setXRefreshViewListener(OnXRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * The refresh starts once the view is laid out, so the caller can finish its set-up first.
     */
    public void setAutoRefresh(boolean autoRefresh) {
        if (autoRefresh) {
            post(new Runnable() {
                @Override
                public void run() {
                    startRefresh();
                }
            });
        }
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void startRefresh() {
        refreshing = true;
        header.setText(R.string.xrefresh_refreshing);
        setHeaderHeight(headerHeight);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
        refreshing = false;
        header.setText(R.string.xrefresh_pull);
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        lp.height = height;
        header.setLayoutParams(lp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkPull(ev);
                break;
        }
        // Intercepting only once a pull is detected lets ordinary scrolls and taps reach the
        // content.
        return pulling;
    }

    private void checkPull(MotionEvent ev) {
        // A pull needs pulling enabled, no refresh already running, a downward move beyond the
        // touch slop, and the content at its top.
        if (pullRefreshEnable && !refreshing && ev.getY() - downY > touchSlop
                && scrollDelegate.isAtTop()) {
            pulling = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Claims the gesture when nothing below consumed the down event, so that later moves still
        // arrive here.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return true;
        }
        if (!pulling && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            checkPull(ev);
        }
        if (!pulling) {
            return false;
        }
        // Uses half the finger travel, never negative. For example, a 250 px drag at density 2
        // gives 125, which reaches the 112 px header height, so the text switches to release; the
        // header is capped at 224.
        int pulled = (int) Math.max(0, (ev.getY() - downY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                header.setText(pulled >= headerHeight ? R.string.xrefresh_release : R.string.xrefresh_pull);
                setHeaderHeight(Math.min(pulled, headerHeight * 2));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // A cancel never refreshes; it only collapses the header, as does an up event
                // short of the header height.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled >= headerHeight) {
                    startRefresh();
                } else {
                    setHeaderHeight(0);
                }
                break;
        }
        return true;
    }

    public interface OnXRefreshListener {
        void onRefresh();
    }
}
