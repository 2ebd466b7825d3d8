/*
 * Feeds the preview's device strip, where each item is a single TextView with the device's name.
 * The item at selectedPosition is drawn selected, and select() changes it and redraws the visible
 * items.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ramona0.eye.R;
import com.taltalia.eye.publico.entity.Device;

import java.util.List;

/**
 * The preview's device strip: one item per device (recorder or camera), the picked one shown
 * selected.
 */
public class DevListAdapter extends BaseAdapter {
    private final List<Device> devices;
    private final Context context;
    /** The highlighted item, -1 none. */
    public int selectedPosition = -1;

    public DevListAdapter(List<Device> devices, Context context) {
        this.devices = devices;
        this.context = context;
    }

    /** Highlights position (-1 none). */
    public void select(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item layout's root must be a TextView, because the view is cast directly.
        TextView item = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.preview_dev_list_item, parent, false));
        Device device = devices.get(position);
        // A null entry in the list gives an empty item instead of failing.
        item.setText(device == null ? "" : device.getDevicename());
        // With -1, or any position past the end, nothing matches, so no item looks selected.
        item.setSelected(position == selectedPosition);
        return item;
    }
}
