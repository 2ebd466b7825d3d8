/*
 * Builds three number wheels in a row and keeps the day wheel's upper bound equal to the length of
 * the month chosen on the other two. setCalendar fills all three from a Calendar, and the getters
 * read them back, with the month shifted to zero-based.
 */
package com.taltalia.eye.publico.widget.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * Year, month and day wheels. The month is zero-based, as in java.util.Calendar; the day wheel
 * follows the length of the chosen month.
 */
public class DatePicker extends LinearLayout implements android.widget.NumberPicker.OnValueChangeListener {
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        yearPicker = addWheel(1970, 2099);
        // The wheel shows 1 to 12 to the user: March is 3 here and 2 from getMonth.
        monthPicker = addWheel(1, 12);
        dayPicker = addWheel(1, 31);
        setCalendar(Calendar.getInstance());
    }

    private NumberPicker addWheel(int min, int max) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setOnValueChangedListener(this);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public int getYear() {
        return yearPicker.getValue();
    }

    public int getMonth() {
        return monthPicker.getValue() - 1;
    }

    public int getDay() {
        return dayPicker.getValue();
    }

    public void setCalendar(Calendar calendar) {
        yearPicker.setValue(calendar.get(Calendar.YEAR));
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        // The day range is set before the day value, so a 31st is not refused because of the
        // previous month's shorter range.
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
        if (picker != dayPicker) {
            // The month length comes from the first of the chosen month, so February 2024 gives
            // 29; the platform picker lowers a day value above the new maximum to that maximum.
            Calendar month = Calendar.getInstance();
            month.clear();
            month.set(getYear(), getMonth(), 1);
            dayPicker.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
    }
}
