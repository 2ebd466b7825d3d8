/*
 * Builds the dialog from a Builder: the type flags choose which wheels are shown, and cyclic lets
 * the hour wheel wrap. The hour wheel's listener and Confirm both read the wheels through
 * pickedCalendar. setDate can preset all wheels from a Calendar before show.
 */
package picker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ramona0.eye.R;
import com.taltalia.eye.publico.widget.picker.DatePicker;
import com.taltalia.eye.publico.widget.picker.NumberPicker;
import com.taltalia.eye.publico.widget.picker.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date and time picker in a bottom dialog with Cancel and Confirm buttons (ids btnCancel and
 * btnSubmit). Confirm passes the picked minute to the listener. The hour wheel rolls the day when
 * it wraps round.
 */
public class TimePickerView {
    private final Dialog dialog;
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private final OnTimeSelectListener listener;

    private TimePickerView(Builder builder) {
        listener = builder.listener;
        dialog = new Dialog(builder.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.playback_pickerview_time);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        datePicker = (DatePicker) dialog.findViewById(R.id.playback_picker_date);
        timePicker = (TimePicker) dialog.findViewById(R.id.playback_picker_time);
        // Flags 0 to 2 show the date wheels and 3 to 4 show the time wheels; the default all-true
        // array shows both.
        datePicker.setVisibility(builder.type[0] || builder.type[1] || builder.type[2] ? View.VISIBLE : View.GONE);
        timePicker.setVisibility(builder.type[3] || builder.type[4] ? View.VISIBLE : View.GONE);
        // The hour wheel wraps only when cyclic is set, and cyclic is false unless setCyclic is
        // called.
        timePicker.getHourPicker().setWrapSelectorWheel(builder.cyclic);
        timePicker.getHourPicker().setOnNumberChangedListener(new NumberPicker.OnNumberChangedListener() {
            @Override
            public void onNumberChanged(NumberPicker picker, int change) {
                Calendar calendar = pickedCalendar();
                // A change of 0 moves the date one day forward; any other value moves it one day
                // back. For example, 10 March becomes 11 March.
                calendar.add(Calendar.DAY_OF_MONTH, change == 0 ? 1 : -1);
                datePicker.setCalendar(calendar);
            }
        });
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheels stay readable after the dialog is dismissed, so the listener still
                // gets the picked time.
                dialog.dismiss();
                listener.onTimeSelect(pickedCalendar().getTime(), v);
            }
        });
    }

    private Calendar pickedCalendar() {
        Calendar calendar = Calendar.getInstance();
        // Clearing drops the seconds and milliseconds that getInstance carries, so picking 14:05
        // gives exactly 14:05:00.000.
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDay(),
                timePicker.getHourOfDay(), timePicker.getMinute());
        return calendar;
    }

    public View findViewById(int id) {
        return dialog.findViewById(id);
    }

    /**
     * Only the hour and minute of the calendar reach the time wheel; its seconds are ignored.
     */
    public void setDate(Calendar calendar) {
        datePicker.setCalendar(calendar);
        timePicker.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    public void show() {
        dialog.show();
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean cyclic;
        private boolean[] type = {true, true, true, true, true, true};

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setLabelCentered(boolean centered) {
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            return this;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
