/*
 * Places an hour wheel and a minute wheel side by side at equal widths and exposes their values as
 * a 24-hour time.
 */
package com.taltalia.eye.publico.widget.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ramona0.eye.R;

/**
 * Hour (0-23, id time_hours) and minute wheels.
 */
public class TimePicker extends LinearLayout {
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        hourPicker = new NumberPicker(context);
        // The fixed resource id lets the hour wheel be found by id in the view tree.
        hourPicker.setId(R.id.time_hours);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        minutePicker = new NumberPicker(context);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        // Zero width with weight 1 splits the row's width evenly between the two wheels.
        addView(hourPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(minutePicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public int getHourOfDay() {
        return hourPicker.getValue();
    }

    public int getMinute() {
        return minutePicker.getValue();
    }

    /**
     * Expects an hour in 0-23 and a minute in 0-59, the ranges set in the constructor.
     */
    public void setTime(int hourOfDay, int minute) {
        hourPicker.setValue(hourOfDay);
        minutePicker.setValue(minute);
    }

    /**
     * Hands out the hour wheel itself, so callers can attach listeners to it or change it
     * directly.
     */
    public NumberPicker getHourPicker() {
        return hourPicker;
    }
}
