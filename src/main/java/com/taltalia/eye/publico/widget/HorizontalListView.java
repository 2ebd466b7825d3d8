/*
 * Creates a view for every adapter item and places them side by side from x 0. It moves through
 * them by scrolling the whole view, not by recycling children. setAdapter and every data change
 * rebuild all children from scratch; onMeasure gives each child its natural width and the row's
 * height, and onLayout places them. Touch handling either drags the scroll offset or clicks the
 * child under a tap, and no selection is kept.
 */
package com.taltalia.eye.publico.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A one-row list that scrolls sideways: every item of the adapter is laid out from left to
 * right, a drag scrolls the row and a tap clicks the item under it.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private final int touchSlop;
    private float downX;
    private int downScrollX;
    private boolean moved;

    /**
     * Any change or invalidation of the adapter's data rebuilds all children, so item views are
     * never reused.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaches from the previous adapter so that its data changes no longer rebuild this list.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    private void rebuild() {
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                // Items without layout params default to their own width and the full row height.
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // Adds each child without requesting a layout; the single requestLayout below
                // covers them all.
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    public int getCurrentX() {
        return getScrollX();
    }

    public void scrollToX(int x) {
        // Because children are laid out contiguously from 0, the last child's right edge is the
        // content width. The clamp keeps the offset between 0 and content width minus view width;
        // for example, with content 900 and width 300, scrollToX(700) stops at 600.
        int contentWidth = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
        int max = Math.max(0, contentWidth - getWidth());
        scrollTo(Math.max(0, Math.min(x, max)), 0);
    }

    @Override
    public int getFirstVisiblePosition() {
        // Returns the first child whose right edge lies past the scroll offset, which means it is
        // at least partly in view.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getRight() > getScrollX()) {
                return i;
            }
        }
        return INVALID_POSITION;
    }

    @Override
    public int getLastVisiblePosition() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i).getLeft() < getScrollX() + getWidth()) {
                return i;
            }
        }
        return INVALID_POSITION;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            // An UNSPECIFIED width lets each child take its natural width, while the height is
            // forced to the row's.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claims every touch so children never receive them; item clicks are dispatched from
        // onTouchEvent instead.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downScrollX = getScrollX();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging starts only once the finger has moved more than the touch slop. After
                // that the offset follows the finger relative to the offset at touch down, so a 50
                // px drag right from scroll 200 gives 150.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    moved = true;
                }
                if (moved) {
                    scrollToX((int) (downScrollX - (ev.getX() - downX)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A tap is an up event with no drag. Its x is turned into content coordinates by
                // adding the scroll offset, then matched against each child's span.
                if (!moved) {
                    float x = ev.getX() + getScrollX();
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (x >= child.getLeft() && x < child.getRight()) {
                            performItemClick(child, i, adapter.getItemId(i));
                            break;
                        }
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
