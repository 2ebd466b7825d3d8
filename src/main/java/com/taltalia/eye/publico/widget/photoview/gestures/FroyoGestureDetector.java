/*
 * Feeds each touch to the platform scale detector and turns one-finger movement into drag deltas
 * for the listener. A drag starts once the finger is the touch slop away from the last reported
 * point, and each report moves that point on, so the listener gets the movement since its previous
 * call. The listener must be set before the first touch.
 */
package com.taltalia.eye.publico.widget.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import gesture.GestureListener;

/**
 * Pinch through the platform ScaleGestureDetector; one-finger drags tracked here. No flings are
 * reported: the one listener (PhotoViewAttacher) does nothing with them.
 */
public class FroyoGestureDetector implements gesture.GestureDetector {
    private final ScaleGestureDetector scaleDetector;
    private final float touchSlop;
    private GestureListener listener;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public FroyoGestureDetector(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public void setOnGestureListener(GestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The scale detector is fed first so that isScaling already reflects this event when the
        // drag branch checks it.
        scaleDetector.onTouchEvent(ev);
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                float dy = y - lastY;
                if (!dragging) {
                    // With a slop of 8, a move of (6, 6) is about 8.5 away, so the drag starts and
                    // onDrag(6, 6) includes the slop distance.
                    dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                }
                // While a pinch is in progress, no drag is reported and the last point stays where
                // it was.
                if (dragging && !isScaling()) {
                    listener.onDrag(dx, dy);
                    lastX = x;
                    lastY = y;
                }
                break;
            default:
                break;
        }
        return true;
    }
}
