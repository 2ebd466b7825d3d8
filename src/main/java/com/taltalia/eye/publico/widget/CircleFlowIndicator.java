/*
 * Draws one dot per page in a centred row, with the current page's dot filled and coloured.
 * setPageInfo sets both the count and the page, while setCurrentPage only moves the highlight;
 * each one triggers a redraw. Nothing is drawn when the count is one or less.
 */
package com.taltalia.eye.publico.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, with the current page's dot filled. Hidden when there is only one
 * page.
 */
public class CircleFlowIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount = 1;
    private int currentPage = 0;

    public CircleFlowIndicator(Context context) {
        super(context);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentPage(int page) {
        currentPage = page;
        invalidate();
    }

    public void setPageInfo(int pageNum, int whichPage) {
        pageCount = pageNum;
        currentPage = whichPage;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 12 dp of height unless the parent's spec fixes or caps it; the width is
        // whatever size the parent's spec gives.
        int height = resolveSize((int) (12 * density), heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageCount <= 1) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float radius = 3 * density;
        float gap = 10 * density;
        // Dot centres are one gap apart, so the row spans (pageCount - 1) * gap. For example, 3
        // pages at density 2 give a 20 px gap and a 40 px row, starting at (width - 40) / 2.
        float start = (getWidth() - (pageCount - 1) * gap) / 2f;
        for (int i = 0; i < pageCount; i++) {
            // If currentPage is outside 0 to pageCount - 1, every dot is drawn outlined and grey.
            paint.setStyle(i == currentPage ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(i == currentPage ? Color.rgb(0x1e, 0x88, 0xe5) : Color.GRAY);
            canvas.drawCircle(start + i * gap, getHeight() / 2f, radius, paint);
        }
    }
}
