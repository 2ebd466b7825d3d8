/*
 * Lists a device's alarm outputs and turns each row's state label into a toggle. Each row shows
 * the output's name and an on or off text, with the selected look when on. A tap flips the
 * entity's state in place between 0 and 1 and redraws the list. It then passes the changed entity
 * to the menu callback, so the callback sees the new state.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ramona0.eye.R;
import com.taltalia.eye.publico.entity.AlarmOutputEntity;

import java.util.List;

import menu.PlaybackMenuCallback;

/**
 * The alarm outputs (relays) of a device: name and on/off. Tapping the state switches it and hands
 * the output to the page's menu controller, which sets it on the device.
 */
public class AlarmOutputAdapter extends BaseAdapter {
    private final List<AlarmOutputEntity> outputs;
    private final Context context;
    private final PlaybackMenuCallback controller;

    /**
     * The list is kept as given, not copied, so row toggles change the caller's entities.
     */
    public AlarmOutputAdapter(List outputs, Context context, PlaybackMenuCallback controller) {
        this.outputs = outputs;
        this.context = context;
        this.controller = controller;
    }

    @Override
    public int getCount() {
        return outputs.size();
    }

    @Override
    public Object getItem(int position) {
        return outputs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.preview_alarmoutput_item, parent, false);
        final AlarmOutputEntity output = outputs.get(position);
        ((TextView) row.findViewById(R.id.tv_alarmoutput_name)).setText(output.getName());
        TextView state = row.findViewById(R.id.tv_alarmoutput_state);
        // Any nonzero state counts as on: state 2 shows on, and a tap then sets it to 0.
        state.setText(output.getState() != 0 ? R.string.preview_alarm_output_on : R.string.preview_alarm_output_off);
        state.setSelected(output.getState() != 0);
        state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                output.state = output.getState() != 0 ? 0 : 1;
                // Redrawing before the callback runs makes the new text show even when no
                // controller was given.
                notifyDataSetChanged();
                if (controller != null) {
                    controller.onAlarmOutputClick(output);
                }
            }
        });
        return row;
    }
}
