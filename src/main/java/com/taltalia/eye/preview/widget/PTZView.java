/*
 * Draws one direction arrow as a filled triangle near the edge of the view while a PTZ drag is in
 * progress. The show methods record a unit direction and request a redraw, and hideDirection stops
 * the drawing.
 */
package com.taltalia.eye.preview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * The PTZ overlay on the single play window: it shows an arrow at the edge the camera is being
 * turned to while the user drags, and nothing otherwise.
 */
public class PTZView extends View {
    /** Arrow directions as (dx, dy): up is (0, -1), right-down is (1, 1). */
    private int dx;
    private int dy;
    /**
     * While false, onDraw draws nothing, so the view stays transparent.
     */
    private boolean shown;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PTZView(Context context) {
        super(context);
        paint.setColor(Color.argb(0xcc, 0xff, 0xff, 0xff));
    }

    private void show(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
        shown = true;
        // Requests a redraw so the new arrow shows on the next frame.
        invalidate();
    }

    public void hideDirection() {
        shown = false;
        invalidate();
    }

    public void showUp() {
        show(0, -1);
    }

    public void showDown() {
        show(0, 1);
    }

    public void showLeft() {
        show(-1, 0);
    }

    public void showRight() {
        show(1, 0);
    }

    public void showLeftUp() {
        show(-1, -1);
    }

    public void showLeftDown() {
        show(-1, 1);
    }

    public void showRightUp() {
        show(1, -1);
    }

    public void showRightDown() {
        show(1, 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!shown) {
            return;
        }
        // The arrow size is a tenth of the shorter side; for a 400 by 300 view, size is 30.
        float size = Math.min(getWidth(), getHeight()) / 10f;
        // The centre moves from the middle toward the edge on each axis where the direction is
        // nonzero. Moving right in a 400 by 300 view gives cx = 200 + (200 - 45) = 355 and cy =
        // 150.
        float cx = getWidth() / 2f + dx * (getWidth() / 2f - size * 1.5f);
        float cy = getHeight() / 2f + dy * (getHeight() / 2f - size * 1.5f);
        // The angle points outward along the direction, so the tip leads and the two back corners
        // sit 2.5 radians either side of it.
        double angle = Math.atan2(dy, dx);
        Path path = new Path();
        path.moveTo(cx + (float) Math.cos(angle) * size, cy + (float) Math.sin(angle) * size);
        path.lineTo(cx + (float) Math.cos(angle + 2.5) * size, cy + (float) Math.sin(angle + 2.5) * size);
        path.lineTo(cx + (float) Math.cos(angle - 2.5) * size, cy + (float) Math.sin(angle - 2.5) * size);
        path.close();
        canvas.drawPath(path, paint);
    }
}
