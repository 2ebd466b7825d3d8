/*
 * Answers whether one attached view is at its top or bottom edge. It uses an installed TopChecker
 * or BottomChecker when one is set, and otherwise asks whether the view can still scroll
 * vertically. attachView must be called before canScroll*, setFullHeight or bindScrollListener,
 * since they use the stored view. bindScrollListener makes this object the scroll listener only
 * for an AbsListView, and onScroll then records the list's item count.
 */
package app.ui.scroll;

import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import checker.BottomChecker;
import checker.TopChecker;

public class ScrollDelegate implements AbsListView.OnScrollListener, TopChecker, BottomChecker {
    private View view;
    private TopChecker topChecker;
    private BottomChecker bottomChecker;
    private ScrollMode mode = ScrollMode.NONE;
    /**
     * Updated on every onScroll callback from the bound list.
     */
    private int totalItemCount;

    @Override
    public boolean isAtBottom() {
        if (bottomChecker != null) {
            return bottomChecker.isAtBottom();
        }

        return !canScrollDown();
    }

    @Override
    public boolean isAtTop() {
        if (topChecker != null) {
            return topChecker.isAtTop();
        }

        return !canScrollUp();
    }

    public boolean canScrollDown() {
        // Direction 1 asks whether content remains below, and -1 in canScrollUp whether it remains
        // above; at an edge the result is false, so isAtBottom or isAtTop returns true.
        return ViewCompat.canScrollVertically(view, 1);
    }

    public boolean canScrollUp() {
        return view.canScrollVertically(-1);
    }

    public View attachView(View view) {
        this.view = view;
        return view;
    }

    public void setFullHeight(boolean atLeast, boolean fill) {
        // Casts to LinearLayout.LayoutParams, so the view must sit inside a LinearLayout or a
        // ClassCastException is thrown.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

        if (atLeast) {
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        }

        if (fill) {
            // MATCH_PARENT and FILL_PARENT are both -1 in Android, so either flag gives the same
            // height.
            layoutParams.height = LinearLayout.LayoutParams.FILL_PARENT;
        }

        view.setLayoutParams(layoutParams);
    }

    public void setBottomChecker(BottomChecker checker) {
        bottomChecker = checker;
    }

    public void setTopChecker(TopChecker checker) {
        topChecker = checker;
    }

    public void setMode(ScrollMode mode) {
        this.mode = mode;
    }

    public void bindScrollListener() {
        // Other view types get no listener, and then totalItemCount keeps its default of 0.
        if (view instanceof AbsListView) {
            AbsListView absListView = (AbsListView) view;
            absListView.setOnScrollListener(this);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }


}
