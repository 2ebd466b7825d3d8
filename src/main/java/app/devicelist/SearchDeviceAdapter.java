/*
 * Shows a flat list of SearchedDevice entries, each as one row with its ip text, a fixed online
 * icon and an empty model field. A holder stored in the row's tag caches the three views, so
 * recycled rows skip the view lookups. setDevices swaps the list without redrawing, so the caller
 * must call notifyDataSetChanged.
 */
package app.devicelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltalia.eye.publico.entity.SearchedDevice;
import com.ramona0.eye.R;

import java.util.List;

public class SearchDeviceAdapter extends BaseAdapter {
    private List devices;

    public SearchDeviceAdapter(List list, Context context) {
        this.devices = list;
        this.context = context;
    }

    public void setDevices(List list) {
        this.devices = list;
    }

    private Context context;

    @Override
    public int getCount() {
        // The list is not copied, so changes made by the caller show up here after the next
        // redraw.
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchViewHolder holder;
        if (convertView == null) {
            holder = new SearchViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_onlinesearchactivity_devlist, null);
            holder.ipAddressView = convertView.findViewById(R.id.tv_ipaddress);
            holder.modelView = convertView.findViewById(R.id.tv_devmodel);
            holder.iconView = convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        } else {
            holder = (SearchViewHolder) convertView.getTag();
        }
        // The cast requires every element to be a SearchedDevice.
        SearchedDevice searchDeviceInfo = (SearchedDevice) devices.get(position);
        holder.ipAddressView.setText(searchDeviceInfo.ip);
        // Cleared on every bind, so a recycled row never keeps text from an earlier position.
        holder.modelView.setText("");
        holder.iconView.setImageResource(R.drawable.devicelist_icon_devicdvr_on);
        return convertView;
    }

    private class SearchViewHolder {
        private TextView ipAddressView;
        private TextView modelView;
        private ImageView iconView;
    }
}
