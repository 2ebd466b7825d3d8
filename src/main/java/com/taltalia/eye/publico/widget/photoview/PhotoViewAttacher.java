/*
 * Zooms and pans an ImageView's picture through an image matrix made of three parts: a base matrix
 * that fits the drawable into the padded view, a supplementary matrix holding the user's zoom and
 * pan, and their product, which is set on the view. Touches go to a tap detector for double taps
 * and to the gesture package's detector, which calls back onDrag and onScale. Each change edits
 * the supplementary matrix, and then checkAndApply corrects it so the picture fills or centres in
 * the view. A size change, or a new zoomable or scale-type setting, resets the zoom through
 * update.
 */
package com.taltalia.eye.publico.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import callback.PlayWindowListener;
import gesture.GestureDetectorFactory;
import gesture.GestureListener;

/**
 * Pinch, drag and double-tap zoom on an ImageView's picture, through the gesture package's
 * detector. While the picture is not zoomed or sits at an edge, the parent (a pager) may take
 * the drag.
 */
public class PhotoViewAttacher implements PhotoViewController, View.OnTouchListener, View.OnLayoutChangeListener, GestureListener {
    /**
     * The limits apply to the supplementary matrix alone: 1 is the fitted picture and 3 is three
     * times that.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;

    private final ImageView imageView;
    private final gesture.GestureDetector scaleDragDetector;
    private final android.view.GestureDetector tapDetector;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch array reused by getScale so that a reading does not allocate.
     */
    private final float[] values = new float[9];
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private boolean zoomable = true;
    /**
     * True when the picture is no wider than the view or one of its sides meets the view's side;
     * onDrag uses it to let the parent take the drag.
     */
    private boolean atEdge = true;
    private final ImageView.ScaleType originalScaleType;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        this.originalScaleType = imageView.getScaleType();
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDragDetector = GestureDetectorFactory.create(imageView.getContext(), this);
        tapDetector = new android.view.GestureDetector(imageView.getContext(),
                new android.view.GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Toggles between 2 and 1 around the tapped point: at scale 1.5 the factor
                        // is 2 / 1.5, about 1.33, and at 2.5 it is 1 / 2.5 = 0.4.
                        float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                        suppMatrix.postScale(target / getScale(), target / getScale(), e.getX(), e.getY());
                        checkAndApply();
                        return true;
                    }
                });
        update();
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        update();
    }

    /**
     * The scale type of a picture that is not zoomable; a zoomable one is fitted and centred.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        update();
    }

    private float getScale() {
        suppMatrix.getValues(values);
        // Every postScale here uses the same factor on both axes, so the horizontal scale alone
        // gives the zoom level.
        return values[Matrix.MSCALE_X];
    }

    private void update() {
        // Any zoom or pan is dropped; a view that is not zoomable, or has no drawable, gets the
        // chosen scale type and no matrix.
        suppMatrix.reset();
        atEdge = true;
        if (!zoomable || imageView.getDrawable() == null) {
            imageView.setScaleType(scaleType);
            return;
        }
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        updateBaseMatrix();
        checkAndApply();
    }

    private void updateBaseMatrix() {
        Drawable drawable = imageView.getDrawable();
        baseMatrix.reset();
        float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        // With no laid-out size or no intrinsic size, the base stays the identity; onLayoutChange
        // calls update again once the view has a size.
        if (viewWidth <= 0 || viewHeight <= 0 || dw <= 0 || dh <= 0) {
            return;
        }
        baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, viewWidth, viewHeight),
                Matrix.ScaleToFit.CENTER);
    }

    /**
     * Keeps the picture inside the view (centred when smaller) and applies the matrices.
     */
    private void checkAndApply() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null || !zoomable) {
            return;
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        float viewWidth = imageView.getWidth();
        float viewHeight = imageView.getHeight();
        float dx = 0;
        float dy = 0;
        // Per axis, a picture no larger than the view is centred, and a larger one has any gap at
        // an edge closed; for example, at view width 1000 a picture 2000 wide at left 50 gets dx
        // -50 and atEdge true, while at left -100, right 1900 it does not move and atEdge is
        // false.
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2f - rect.left;
            atEdge = true;
        } else if (rect.left >= 0) {
            dx = -rect.left;
            atEdge = true;
        } else if (rect.right <= viewWidth) {
            dx = viewWidth - rect.right;
            atEdge = true;
        } else {
            atEdge = false;
        }
        // The correction goes into the supplementary matrix so later gestures start from the
        // corrected place, and the draw matrix is rebuilt from it.
        suppMatrix.postTranslate(dx, dy);
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Returning false leaves the touch to the view's own handling.
        if (!zoomable || imageView.getDrawable() == null) {
            return false;
        }
        ViewParent parent = v.getParent();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
            // The parent is blocked at the start of each touch; onDrag lifts the block when the
            // pager may take the drag.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        // Both detectors see every event, and the touch is always consumed while zooming is on.
        tapDetector.onTouchEvent(ev);
        scaleDragDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        if (scaleDragDetector.isScaling()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        checkAndApply();
        // A drag at the picture's edge is handed back to the parent, so the pager can turn.
        ViewParent parent = imageView.getParent();
        if (parent != null) {
            // The && binds first, so the parent stays blocked when the picture is off its edges,
            // or when it is zoomed and the drag is mostly vertical; at an edge with scale 2, dx 5
            // and dy 20 keep the block, while at scale 1 any drag releases it.
            parent.requestDisallowInterceptTouchEvent(!atEdge || getScale() > MIN_SCALE && Math.abs(dx) < Math.abs(dy));
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Clamps the zoom to 1..3: at scale 2.5 a factor 1.5 would give 3.75, so it becomes 3 /
        // 2.5 = 1.2; at 1.2 a factor 0.5 becomes 1 / 1.2, about 0.83.
        if (scale * scaleFactor > MAX_SCALE) {
            scaleFactor = MAX_SCALE / scale;
        } else if (scale * scaleFactor < MIN_SCALE) {
            scaleFactor = MIN_SCALE / scale;
        }
        suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
        checkAndApply();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a size change refits the picture, and the refit also drops the user's zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    /** The play page's zoom needs no reports from the picture. */
    @Override
    public void attachTo(PlayWindowListener listener) {
    }

    /** The picture gets back its own touch handling and scale type. */
    @Override
    public void cleanup() {
        // The scale type put back is the one the view had when this attacher was built, not the
        // one passed to setScaleType.
        imageView.setOnTouchListener(null);
        imageView.removeOnLayoutChangeListener(this);
        imageView.setScaleType(originalScaleType);
    }

    @Override
    public void release() {
        // Nothing else is held here, so release does the same as cleanup.
        cleanup();
    }
}
