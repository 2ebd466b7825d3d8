package com.taltalia.eye.publico.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image button with a short text badge (such as a speed label) drawn in its top right corner. An
 * empty text hides the badge.
 */
public class BadgeImageView extends ImageView {
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String badgeText = "";

    public BadgeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        badgePaint.setColor(Color.RED);
        badgePaint.setTextAlign(Paint.Align.RIGHT);
        badgePaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setBadgeTextValue(String text) {
        badgeText = text == null ? "" : text;
        setContentDescription(badgeText);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(badgeText)) {
            canvas.drawText(badgeText, getWidth() - getPaddingRight(), badgePaint.getTextSize(), badgePaint);
        }
    }
}
