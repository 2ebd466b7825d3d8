package com.taltalia.eye.publico.widget.picker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Number wheel that also reports when it wraps round: change 0 when it passes from its maximum to
 * its minimum, 1 when it passes back from the minimum to the maximum.
 */
public class NumberPicker extends android.widget.NumberPicker {
    private OnNumberChangedListener numberChangedListener;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                if (numberChangedListener == null) {
                    return;
                }
                if (oldVal == getMaxValue() && newVal == getMinValue()) {
                    numberChangedListener.onNumberChanged(NumberPicker.this, 0);
                } else if (oldVal == getMinValue() && newVal == getMaxValue()) {
                    numberChangedListener.onNumberChanged(NumberPicker.this, 1);
                }
            }
        });
    }

    public void setOnNumberChangedListener(OnNumberChangedListener listener) {
        this.numberChangedListener = listener;
    }

    public interface OnNumberChangedListener {
        void onNumberChanged(NumberPicker picker, int change);
    }
}
