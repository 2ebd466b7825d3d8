/*
 * Shows the channels of one device group as grid cells, each with a thumbnail, a status icon, a
 * name and, in multi-select mode, a check box. Collection membership and choice mode are read from
 * the selection adapter passed in, so a cell reflects that adapter's state at bind time. An online
 * channel shows a scaled-down snapshot from its device folder, or a placeholder when the folder
 * check reports it empty.
 */
package app.devicelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.entity.DeviceChild;
import com.taltalia.eye.publico.entity.DeviceGroup;
import com.ramona0.eye.R;
import mode.ChoiceMode;
import playback.device.PathBuilder;
import app.preview.state.PathValidator;

import java.io.File;

public class ChannelGridAdapter extends BaseAdapter{
	private Context context;
	private DeviceGroup group;
	private DeviceExpandableAdapter selection;

	public ChannelGridAdapter(Context context,DeviceGroup group,DeviceExpandableAdapter selection) {
		this.context = context;
		this.group = group;
		this.selection =selection;
	}
	/**
	 * inSampleSize divides each decoded dimension by ratio: with 2, a 1280x720 snapshot decodes as
	 * 640x360, a quarter of the pixels.
	 */
	private BitmapFactory.Options createThumbnailOptions(int ratio) {
        BitmapFactory.Options options = null;
            options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inSampleSize = ratio;
		return options;
	}

	@Override
	public  DeviceChild getItem(int position) {
		return group.getChild(position);
	}

	@Override
	public int getCount() {
		return group.getChildCount();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewHolder gridViewHolder = null;
		if (convertView == null) {
			gridViewHolder = new GridViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.device_grid_item_channel, null);
			gridViewHolder.thumbView = convertView.findViewById(R.id.device_iv_channel_thumbnail);
			gridViewHolder.checkBox = convertView.findViewById(R.id.device_cb_channel);
			gridViewHolder.statusView = convertView.findViewById(R.id.device_iv_type_status);
			gridViewHolder.nameView = convertView.findViewById(R.id.device_tv_channel_name);
			convertView.setTag(gridViewHolder);
		} else {
			gridViewHolder = (GridViewHolder) convertView.getTag();
		}

		Device channelItem = getItem(position).getDevice();

		if(group.getDevice() != null){

			// Channels take the parent device's state, so every cell shows online exactly when the
			// parent device does; a group without a device keeps each channel's own state.
			channelItem.getPlaynode().node.ucDevState = group.getDevice().getPlaynode().node.ucDevState;
		}
		String devicePath = PathBuilder.getDeviceDir(context,channelItem.getDevicename());

		if (channelItem.getPlaynode().isShowOnLine())
		{
			// A collected channel gets the collect variant of the online status icon; the
			// collected list is only searched after hasCollectedChannels confirms it has entries.
			if (selection.hasCollectedChannels() && selection.getCollectedChannels().contains(getItem(position)))
				gridViewHolder.statusView.setImageResource(R.drawable.devicelist_icon_channelcollectonline);

			else
				gridViewHolder.statusView.setImageResource(R.drawable.devicelist_icon_channelonline);
            	if(!PathValidator.isEmpty(devicePath)){
            		String[] list = new File(devicePath).list();
            		// getName yields just the entry name, so the file decoded is the folder path
            		// plus the first entry File.list returns, in no guaranteed order.
            		String path = new File(devicePath + list[0]).getName();
            		Bitmap originThumbnailBitmap = BitmapFactory.decodeFile(devicePath + path,
            				createThumbnailOptions(2));
            		// The half-size bitmap is scaled and center-cropped to 100 by 100 pixels.
            		Bitmap bitmap = ThumbnailUtils.extractThumbnail(originThumbnailBitmap, 100, 100);
            		gridViewHolder.thumbView.setImageBitmap(bitmap);
            	}
            	else
            	{
            		gridViewHolder.thumbView.setImageResource(R.drawable.dev_adapter_online);
            	}
		} else {
			// The same collected check as in the online branch picks between the offline icons,
			// and the thumbnail is always the offline placeholder.
			if (selection.hasCollectedChannels() && selection.getCollectedChannels().contains(getItem(position)))
				gridViewHolder.statusView.setImageResource(R.drawable.device_btn_collect_channel_list);
			else
				gridViewHolder.statusView.setImageResource(R.drawable.devicelist_icon_channel);
			gridViewHolder.thumbView.setImageResource(R.drawable.dev_adapter_offline);
		}

		gridViewHolder.nameView.setText(channelItem.getDevicename());

		// Set CheckBox according to choice mode
		if (selection.getSelectMode() == ChoiceMode.SINGLE) {
			gridViewHolder.checkBox.setVisibility(View.GONE);
		} else {
			gridViewHolder.checkBox.setVisibility(View.VISIBLE);
			// The check box mirrors the child's own checked flag, so a recycled cell never keeps a
			// previous channel's tick.
			gridViewHolder.checkBox.setChecked(getItem(position).isChecked());
		}

		return convertView;
	}
	static class GridViewHolder{
		 ImageView thumbView;
		 CheckBox checkBox;
		 ImageView statusView;
		 TextView nameView;
	}
	
}
