/*
 * Binds an editable list of devices to rows showing each device's name and a type icon that
 * depends on its play node and online state. insertDevice and removeDevice change the backing list
 * and refresh the view at once. setDevices only swaps the list, so the rows change when
 * notifyDataSetChanged is next called.
 */
package app.devicelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.entity.PlayNode;
import com.ramona0.eye.R;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
	/**
	 * Untyped so any List can be passed; each element is cast to Device when a row is bound, so it
	 * must hold only Device objects.
	 */
	private List devices;
	private Context context;

	public DeviceListAdapter(List devices, Context context) {
		this.devices = devices;
		this.context = context;
	}

	public void insertDevice(Device device, int position) {
		// position may run from 0 to the list size; beyond that List.add throws
		// IndexOutOfBoundsException.
		devices.add(position, device);
		notifyDataSetChanged();
	}

	public void removeDevice(int position) {
		devices.remove(position);
		notifyDataSetChanged();
	}

	public void setDevices(List devices) {
		this.devices = devices;
	}

	public int getCount() {
		return devices.size();
	}

	public Object getItem(int position) {
		return devices.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			DeviceViewHolder deviceViewHolder = new DeviceViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_devicemanager_devlist, null);
			deviceViewHolder.nameView = convertView
					.findViewById(R.id.tv_dev_name);
			deviceViewHolder.iconView = convertView
					.findViewById(R.id.iv_icon);
			deviceViewHolder.dragHandle = convertView
					.findViewById(R.id.drag_handle);
			convertView.setTag(deviceViewHolder);
		}
		// Read from the tag in both paths, since a fresh row has just had its holder stored there.
		DeviceViewHolder deviceViewHolder = (DeviceViewHolder) convertView
				.getTag();
		deviceViewHolder.nameView.setText(((Device) devices.get(position)).getDevicename());
		Device device = (Device)devices.get(position);
		PlayNode playnode = device.getPlaynode();
		// DVR, directory-node and camera devices share the DVR icon. Of the other devices, only
		// directory devices get the IPC icon; the rest show none.
		if (playnode.IsDvr() || playnode.IsDirectory() || playnode.isCamera()) {
			if(playnode.isShowOnLine())
				deviceViewHolder.iconView.setImageResource(R.drawable.devicelist_icon_devicdvr_on);
			else
				deviceViewHolder.iconView.setImageResource(R.drawable.devicelist_icon_devicdvr);
		} else {
			if (device.isDirectory()) {
				if (playnode.isShowOnLine())
					deviceViewHolder.iconView
							.setImageResource(R.drawable.devicelist_icon_deviceipc_on);
				else
					deviceViewHolder.iconView
							.setImageResource(R.drawable.devicelist_icon_deviceipc);
			} else {
				// Clearing the drawable stops a recycled row from keeping the previous device's
				// icon.
				deviceViewHolder.iconView.setImageDrawable(null);
			}
		}
		// The drag handle is hidden on every bind, recycled rows included.
		deviceViewHolder.dragHandle.setVisibility(View.GONE);
		return convertView;
	}

	private class DeviceViewHolder {
		private TextView nameView;
		private ImageView iconView;
		private ImageView dragHandle;
	}
}
