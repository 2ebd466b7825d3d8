package com.taltalia.eye.publico.widget.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import gesture.GestureListener;

/**
 * Pinch through the platform ScaleGestureDetector; one-finger drags and flings tracked here.
 */
public class FroyoGestureDetector implements gesture.GestureDetector {
    private final ScaleGestureDetector scaleDetector;
    private final float touchSlop;
    private final float minimumVelocity;
    private GestureListener listener;
    private VelocityTracker velocityTracker;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public FroyoGestureDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                if (listener != null) {
                    listener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                }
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
        scaleDetector.onTouchEvent(ev);
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
                lastX = x;
                lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                float dy = y - lastY;
                if (!dragging) {
                    dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                }
                if (dragging && !isScaling()) {
                    if (listener != null) {
                        listener.onDrag(dx, dy);
                    }
                    lastX = x;
                    lastY = y;
                }
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging && velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(1000);
                    float vx = velocityTracker.getXVelocity();
                    float vy = velocityTracker.getYVelocity();
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= minimumVelocity && listener != null) {
                        listener.onFling(lastX, lastY, -vx, -vy);
                    }
                }
                recycle();
                break;
            case MotionEvent.ACTION_CANCEL:
                recycle();
                break;
            default:
                break;
        }
        return true;
    }

    private void recycle() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
