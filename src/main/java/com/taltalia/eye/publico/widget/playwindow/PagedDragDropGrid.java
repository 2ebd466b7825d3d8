package com.taltalia.eye.publico.widget.playwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import adapter.PlayWindowAdapter;
import callback.ItemClickListener;
import callback.PageChangeListener;

/**
 * Pages of play windows laid side by side, one page per grid width. Child i is the cell of global
 * window position i: page i / n, index i % n on that page (n windows per page, see DragDropGrid).
 * The grid follows a horizontal drag between pages, reports a tap on a window, and after a long
 * press drags that window onto another one. Page changes are reported as they are decided.
 */
public class PagedDragDropGrid extends ViewGroup {

    /** Set when the system bars changed, so the grid is laid out again. */
    public static boolean needsRelayout = false;

    private PlayWindowAdapter adapter;
    private GestureDetector gestureScanner;
    private ItemClickListener itemClickListener;
    private DragDropGrid.GestureListener gestureListener;
    private PageChangeListener pageChangeListener;

    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private int currentPage = 0;
    private boolean scrollAble = true;
    private boolean slipEnable = true;
    private boolean longClickEnable = true;
    private boolean dragEnabled = true;
    private boolean popDeleteView;

    private float downX;
    private float downY;
    private int downScrollX;
    private int downPosition = -1;
    private boolean moved;
    private boolean dragging;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (moved || downPosition < 0 || downPosition >= getChildCount()) {
                return;
            }
            dragging = true;
            getChildAt(downPosition).setAlpha(0.6f);
            if (gestureListener != null) {
                gestureListener.onLongPress(downPosition);
                gestureListener.onDragStart();
            }
        }
    };

    public PagedDragDropGrid(Context context) {
        this(context, null);
    }

    public PagedDragDropGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    /** Sets the adapter, builds its cells and keeps the current page when it still exists. */
    public void setAdapter(PlayWindowAdapter adapter) {
        setAdapterOnly(adapter);
        restorePage(currentPage);
    }

    /** Sets the adapter and builds its cells, leaving the scroll position as it is. */
    public void setAdapterOnly(PlayWindowAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, this));
        }
        requestLayout();
    }

    public void setGestureScanner(GestureDetector detector) {
        this.gestureScanner = detector;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnGestureDetectorListener(DragDropGrid.GestureListener listener) {
        this.gestureListener = listener;
    }

    public void setOnPageChangedListener(PageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return adapter == null ? 0 : adapter.getPageCount();
    }

    private int windowsPerPage() {
        return adapter == null ? 1 : adapter.getLayoutCount();
    }

    public View getCellView(int position) {
        return getChildAt(position);
    }

    public View getItemView(int position) {
        return getChildAt(position);
    }

    public void scrollToPage(int page) {
        scrollToPage(page, false);
    }

    /**
     * Moves to page (clamped to the pages there are). A new page is reported to the page listener
     * before the move ends: onPageChanging, then onPageChanged.
     */
    public void scrollToPage(int page, boolean animate) {
        int pageCount = Math.max(1, getPageCount());
        page = Math.max(0, Math.min(page, pageCount - 1));
        int targetX = page * getWidth();
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        if (animate && getScrollX() != targetX) {
            scroller.startScroll(getScrollX(), 0, targetX - getScrollX(), 0, 300);
            invalidate();
        } else {
            scrollTo(targetX, 0);
        }
        if (page != currentPage) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageChanging(page);
            }
            currentPage = page;
            if (pageChangeListener != null) {
                pageChangeListener.onPageChanged(this, page, pageCount);
            }
        }
    }

    /** Goes one page on in the fling's direction; false for a fling too slow to count. */
    public boolean flingPage(float velocityX) {
        if (Math.abs(velocityX) < minFlingVelocity) {
            return false;
        }
        scrollToPage(velocityX < 0 ? currentPage + 1 : currentPage - 1, true);
        return true;
    }

    /** Shows page without telling the page listener (after a rotation or a new adapter). */
    public void restorePage(int page) {
        int pageCount = Math.max(1, getPageCount());
        currentPage = Math.max(0, Math.min(page, pageCount - 1));
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        scrollTo(currentPage * getWidth(), 0);
    }

    public void refreshLayout(boolean gesturesOff) {
        requestLayout();
        restorePage(currentPage);
    }

    public void resetLayout() {
        needsRelayout = false;
        requestLayout();
        restorePage(currentPage);
    }

    public void setScrollAble(boolean scrollAble) {
        this.scrollAble = scrollAble;
    }

    public void setSlipEnable(boolean slipEnable) {
        this.slipEnable = slipEnable;
    }

    public void setLongClickEnable(boolean longClickEnable) {
        this.longClickEnable = longClickEnable;
    }

    /** A window dragged off the grid (above or below it) is then deleted. */
    public void setIsPopDeleteView(boolean popDeleteView) {
        this.popDeleteView = popDeleteView;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (needsRelayout && adapter != null) {
            // Windows taken out of their cells when the system bars changed go back in.
            needsRelayout = false;
            adapter.restoreWindows(this);
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int columns = DragDropGrid.columnsFor(windowsPerPage());
        int rows = DragDropGrid.rowsFor(windowsPerPage());
        int cellWidth = MeasureSpec.makeMeasureSpec(width / columns, MeasureSpec.EXACTLY);
        int cellHeight = MeasureSpec.makeMeasureSpec(height / rows, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellWidth, cellHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int perPage = windowsPerPage();
        int columns = DragDropGrid.columnsFor(perPage);
        int rows = DragDropGrid.rowsFor(perPage);
        int cellWidth = width / columns;
        int cellHeight = (b - t) / rows;
        for (int i = 0; i < getChildCount(); i++) {
            int page = i / perPage;
            int index = i % perPage;
            int left = page * width + (index % columns) * cellWidth;
            int top = (index / columns) * cellHeight;
            getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
        }
        if (changed && scroller.isFinished()) {
            scrollTo(currentPage * width, 0);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    /** The window under a point of this view, or -1. */
    private int positionAt(float x, float y) {
        if (getWidth() == 0 || getHeight() == 0) {
            return -1;
        }
        float contentX = x + getScrollX();
        int page = (int) (contentX / getWidth());
        int perPage = windowsPerPage();
        int columns = DragDropGrid.columnsFor(perPage);
        int rows = DragDropGrid.rowsFor(perPage);
        int column = (int) ((contentX - page * getWidth()) / (getWidth() / columns));
        int row = (int) (y / (getHeight() / rows));
        int index = row * columns + column;
        if (column >= columns || row >= rows || index >= perPage) {
            return -1;
        }
        int position = page * perPage + index;
        return position < getChildCount() ? position : -1;
    }

    /** Whether a clickable view under the point (in the parent's coordinates) is in view. */
    private static boolean overClickable(View view, float x, float y) {
        if (view.getVisibility() != VISIBLE || x < view.getLeft() || x >= view.getRight()
                || y < view.getTop() || y >= view.getBottom()) {
            return false;
        }
        if (view.isClickable()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (overClickable(group.getChildAt(i), x - view.getLeft(), y - view.getTop())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tracks taps, long-press drags and page drags on every event, whatever the children or the
     * touch listener do with it; a drag left between pages snaps to the nearest one on release.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                downScrollX = getScrollX();
                downPosition = positionAt(x, y);
                if (downPosition >= 0 && overClickable(getChildAt(downPosition), x + getScrollX(), y)) {
                    // A button on the window (refresh, add) takes the tap itself.
                    downPosition = -1;
                }
                moved = false;
                dragging = false;
                if (longClickEnable && dragEnabled && downPosition >= 0) {
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
                    moved = true;
                    removeCallbacks(longPress);
                }
                if (moved && !dragging && scrollAble && slipEnable && ev.getPointerCount() == 1) {
                    int maxX = Math.max(0, (getPageCount() - 1) * getWidth());
                    int scrollX = (int) (downScrollX - (x - downX));
                    scrollTo(Math.max(0, Math.min(scrollX, maxX)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (dragging) {
                    dragging = false;
                    if (downPosition < getChildCount()) {
                        getChildAt(downPosition).setAlpha(1f);
                    }
                    int target = positionAt(x, y);
                    if (gestureListener != null) {
                        if (up && popDeleteView && (y < 0 || y > getHeight())) {
                            gestureListener.onWindowDeleted(downPosition);
                        } else if (up && target >= 0 && target != downPosition) {
                            gestureListener.onSwap(downPosition, target);
                        }
                        gestureListener.onDragStop();
                    }
                } else if (up && !moved && downPosition >= 0 && itemClickListener != null) {
                    int perPage = windowsPerPage();
                    itemClickListener.onItemClick(this, downPosition / perPage, downPosition % perPage, downPosition);
                }
                break;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            if (gestureListener != null) {
                gestureListener.onTouchUp();
            }
            if (scroller.isFinished() && getWidth() > 0 && getScrollX() != currentPage * getWidth()) {
                scrollToPage(Math.round(getScrollX() / (float) getWidth()), true);
            }
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
