/*
 * Maps time to x around the centre: millisPerPixel spreads six tick intervals across the view
 * width, and toX offsets each time from the calendar. onDraw uses this mapping for the marks,
 * ticks and centre line, and onTouchEvent runs it backwards to move the calendar during a drag.
 * The dragging flag is shared state: while it is set, setCalendar ignores outside updates, and it
 * clears on lift, when the seek is requested.
 */
package com.taltalia.eye.publico.widget.timescaleshaft;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.Player.Source.TVideoFile;
import com.ramona0.eye.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.preview.state.VideoFileUtils;
import common.PlaybackConfig;

/**
 * Time axis of the playback page. The time under the centre line is the calendar; a tick is drawn
 * every 60 / PlaybackConfig.timeScale minutes, six ticks across the width. Record files (record
 * mode) or the pictures of the time-shaft data (picture mode) are drawn as marks. Dragging moves
 * the time, and lifting the finger asks the listener to seek there.
 */
public class TimeScaleShaft extends View {
    private static final int TICKS_PER_WIDTH = 6;
    public boolean isPictureMode;
    /**
     * Raw list; onDraw casts each entry to TVideoFile, as it does for recordFiles.
     */
    private List timeShaftData;
    private List recordFiles;
    private Calendar calendar = Calendar.getInstance();
    private OnValueChangeListener valueChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SimpleDateFormat tickFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private float lastX;
    /**
     * Set from finger down until lift or cancel; it blocks setCalendar in the meantime.
     */
    private boolean dragging;

    public TimeScaleShaft(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        this.valueChangeListener = listener;
    }

    public List getTimeShaftData() {
        return timeShaftData;
    }

    public void setTimeShaftData(List data) {
        this.timeShaftData = data;
        invalidate();
    }

    public void setRecordFiles(List files, Calendar time) {
        this.recordFiles = files;
        if (time != null) {
            setCalendar(time);
        }
        invalidate();
    }

    /**
     * Ignored while the user drags the axis, so playback progress does not pull it back.
     */
    public void setCalendar(Calendar time) {
        if (!dragging && time != null) {
            // Cloned so that later changes to the caller's Calendar don't move the axis, and drags
            // don't change the caller's Calendar.
            calendar = (Calendar) time.clone();
            invalidate();
        }
    }

    public void resetScale() {
        invalidate();
    }

    private long tickMillis() {
        // One tick interval: timeScale 1 gives 3,600,000 ms and timeScale 4 gives 900,000 ms.
        // Values below 1 count as 1.
        return 60L * 60 * 1000 / Math.max(1, PlaybackConfig.timeScale);
    }

    private float millisPerPixel() {
        // Example: timeScale 1 on a 600 px wide view gives 3,600,000 * 6 / 600 = 36,000 ms per
        // pixel.
        return (float) tickMillis() * TICKS_PER_WIDTH / Math.max(1, getWidth());
    }

    private float toX(long millis) {
        return getWidth() / 2f + (millis - calendar.getTimeInMillis()) / millisPerPixel();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger right shifts the time earlier, so the marks follow the finger;
                // 10 px at 36,000 ms per pixel moves back six minutes.
                calendar.setTimeInMillis(calendar.getTimeInMillis() - (long) ((event.getX() - lastX) * millisPerPixel()));
                lastX = event.getX();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (valueChangeListener != null) {
                    // A cancel seeks too. The listener gets a copy, so it cannot change the axis's
                    // calendar.
                    valueChangeListener.seekToTime((Calendar) calendar.clone());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        List marks = isPictureMode ? timeShaftData : recordFiles;
        if (marks != null) {
            paint.setColor(getResources().getColor(isPictureMode ? R.color.playback_shaft_picture : R.color.playback_shaft_record));
            for (Object item : marks) {
                TVideoFile file = (TVideoFile) item;
                float start = toX(VideoFileUtils.getStartCalendar(file).getTimeInMillis());
                // Pictures are single points drawn 2 px wide; record files span from start to end,
                // with a minimum of 2 px.
                float end = isPictureMode ? start + 2 : toX(VideoFileUtils.getEndCalendar(file).getTimeInMillis());
                canvas.drawRect(start, height / 2f, Math.max(end, start + 2), height, paint);
            }
        }
        paint.setColor(Color.GRAY);
        long tick = tickMillis();
        // Rounds the time three ticks before the centre down to a multiple of the tick length
        // counted from the epoch, so ticks keep their place while the axis moves.
        long first = (calendar.getTimeInMillis() - tick * TICKS_PER_WIDTH / 2) / tick * tick;
        // Eight ticks cover the whole width plus one spare interval, so no gap shows at the right
        // edge during a drag.
        for (long t = first; t <= first + tick * (TICKS_PER_WIDTH + 1); t += tick) {
            float x = toX(t);
            canvas.drawLine(x, 0, x, height / 3f, paint);
            canvas.drawText(tickFormat.format(t), x + 2, height / 3f + paint.getTextSize(), paint);
        }
        paint.setColor(Color.RED);
        canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, height, paint);
    }

    public interface OnValueChangeListener {
        void onTimeScaleZoom(float zoomPercent);

        void seekToTime(Calendar time);
    }
}
