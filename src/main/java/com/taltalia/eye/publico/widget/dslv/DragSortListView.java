/*
 * Adds press-hold-drag reordering to a list. A delayed task arms the row under the finger after
 * the long-press timeout, and from then on this view handles the gesture itself instead of the
 * list's scrolling and clicking. While armed, moves slide the row by the finger's vertical offset,
 * and the release works out the target position for the listener. The touch handler, the arming
 * task and finishTouch share the armed and dragging flags, the start position and the down point.
 */
package com.taltalia.eye.publico.widget.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to a new place. A press held for the long-press time arms
 * the row: moving then drags it and the release drops it (DragSortListener.onDrop(from, to));
 * releasing without moving is an ordinary long click.
 */
public class DragSortListView extends ListView {

    private final int touchSlop;
    private DragSortListener dropListener;
    private int dragFrom = INVALID_POSITION;
    private boolean armed;
    private boolean dragging;
    private float downX, downY;

    /**
     * Runs on the UI thread once the finger has stayed within the touch slop for the long-press
     * timeout; it also stops a scrolling parent from taking the rest of the gesture.
     */
    private final Runnable armRow = new Runnable() {
        @Override
        public void run() {
            armed = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            // Stops the list's own long-press and tap handling for this touch.
            MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            DragSortListView.super.onTouchEvent(cancel);
            cancel.recycle();
        }
    };

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDropListener(DragSortListener listener) {
        this.dropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once armed, every later event of the gesture comes to onTouchEvent instead of a child
        // row.
        return armed || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragFrom = pointToPosition((int) downX, (int) downY);
                if (dragFrom != INVALID_POSITION && dropListener != null) {
                    // Arming is scheduled only over a real row with a listener set, so the armed
                    // branches call dropListener without a null check.
                    postDelayed(armRow, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!armed) {
                    // Movement past the slop before arming makes the touch an ordinary scroll: the
                    // pending arm is dropped and the event goes on to the list.
                    if (Math.abs(ev.getY() - downY) > touchSlop || Math.abs(ev.getX() - downX) > touchSlop) {
                        removeCallbacks(armRow);
                    }
                    break;
                }
                // Only vertical travel starts a drag; an armed touch that moves only sideways
                // stays armed and ends as a long click on release.
                if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    dropListener.onDragStart();
                }
                if (dragging) {
                    // The child index is the adapter position minus the first visible one; it is
                    // null once the row has scrolled out of view.
                    View row = getChildAt(dragFrom - getFirstVisiblePosition());
                    if (row != null) {
                        row.setTranslationY(ev.getY() - downY);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(armRow);
                if (armed) {
                    finishTouch(ev);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void finishTouch(MotionEvent ev) {
        armed = false;
        View row = getChildAt(dragFrom - getFirstVisiblePosition());
        if (dragging) {
            dragging = false;
            if (row != null) {
                row.setTranslationY(0);
            }
            // The target uses the down X with the release Y, so sideways drift does not matter; a
            // release above the list (Y below 0) maps to the first visible position, and any other
            // spot off a row maps to the last visible one.
            int to = pointToPosition((int) downX, (int) ev.getY());
            if (to == INVALID_POSITION) {
                to = ev.getY() < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
            }
            // A cancel still ends the drag and resets the row, but it reports no drop.
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                dropListener.onDrop(dragFrom, to);
            }
            dropListener.onDragEnd();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && getOnItemLongClickListener() != null) {
            getOnItemLongClickListener().onItemLongClick(this, row, dragFrom, getItemIdAtPosition(dragFrom));
        }
    }

    public interface DragSortListener {
        void onDragStart();

        void onDragEnd();

        void onDrop(int from, int to);
    }
}
