package gesture;

import android.view.MotionEvent;

/**
 * Turns touch events into drag, fling and pinch calls on a GestureListener.
 */
public interface GestureDetector {
    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(GestureListener listener);
}
