/*
 * Drives an expandable device list in which each DeviceGroup is a header row and each DeviceChild
 * is a channel row. Both kinds of row show a name and a status icon chosen from the device's play
 * node. Groups arrive through setGroups, which must run before the list asks for counts, because
 * groups starts out null. Each row has a hidden checkbox wired to toggle checked state: a child
 * click flips that child, and a group click flips the group and copies its new state to all of its
 * children. Each of these toggles calls notifyDataSetChanged so the rows redraw.
 */
package app.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvelix.mvpart.util.DensityUtil;
import com.taltalia.eye.publico.entity.DeviceChild;
import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.entity.DeviceGroup;
import com.taltalia.eye.publico.entity.PlayNode;
import com.ramona0.eye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * DeviceListAdapter 设备列表Adapter
 */
public class DeviceListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private List groups;
	private Context context;
	/**
	 * indent is left padding in pixels supplied by the caller. Child rows add indentPx, which is
	 * 30dp converted to pixels, so children sit one step deeper than their group.
	 */
	private int indent;
	private ArrayList selectedChildren = null;
	private List childLists = null;

	public int indentPx;

	public DeviceListAdapter(Context context, int indent) {
		this.context = context;
		this.indent = indent;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		indentPx = DensityUtil.dp2px(context,30);
	}

	/**
	 * Keeps the positions of the row it was built for, so a click toggles whichever child that row
	 * was last bound to.
	 */
	class ChildClickListener implements View.OnClickListener {
		private int groupIndex;
		private int childIndex;

		ChildClickListener(int groupIndex, int childIndex) {
			super();
			this.groupIndex = groupIndex;
			this.childIndex = childIndex;
		}

		@Override
		public void onClick(View v) {
			toggleChild(childIndex, groupIndex);
		}

	}

	class GroupClickListener implements View.OnClickListener {
		private int groupIndex;

		GroupClickListener(int groupIndex) {
			super();
			this.groupIndex = groupIndex;
		}

		@Override
		public void onClick(View v) {
			((DeviceGroup) groups.get(groupIndex)).toggleChecked();
			int childCount = ((DeviceGroup) groups.get(groupIndex)).getChildCount();
			boolean isSelect = ((DeviceGroup) groups.get(groupIndex)).isChecked();
			for (int i = 0; i < childCount; i++) {
				getChild(groupIndex, i).setChecked(isSelect, true);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Stores the list without notifying, so callers must redraw the list themselves.
	 */
	public void setGroups(List groups) {
		this.groups = groups;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ((DeviceGroup) groups.get(groupPosition)).getChildCount();
	}

	@Override
	public DeviceChild getChild(int groupPosition, int childPosition) {
		return ((DeviceGroup) groups.get(groupPosition))
				.getChild(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		DeviceChild child = getChild(groupPosition, childPosition);
		if (convertView == null) {
			 convertView = createChildView(context);
		}
		// Padding is set on every bind, whether the view is new or reused, and equals indent plus
		// indentPx.
		convertView.setPadding(indent + indentPx, 0, 0, 0);
		CheckBox cb = convertView.findViewById(R.id.cb_item_device);
		TextView tv = convertView.findViewById(R.id.tv_item_device);
		tv.setText(child.getDevice().getDevicename());
		ImageView imgStatus=convertView.findViewById(R.id.iv_dev_type_status);
		Device device=child.getDevice();
			// Type 3 channels show online, online-with-defence or offline icons. Type 5 shows the
			// alarm-input icon; other types show none.
			int type = device.getChannelType();
			if(type ==3){
					if(device.getPlaynode().isShowOnLine()){
						if (device.getPlaynode().isDefence()){
							imgStatus.setImageResource(R.drawable.devicelist_icon_channelonlinealarm);//在线警告		
						}else{
						imgStatus.setImageResource(R.drawable.devicelist_icon_channelonline);//在线
						}
					} else{
						if(null != selectedChildren && selectedChildren.size() > 0 && selectedChildren.contains(child))
						{
							imgStatus.setImageResource(R.drawable.device_btn_collect_channel_list);
						}
						else
						{
							imgStatus.setImageResource(R.drawable.devicelist_icon_channel);//离线
						}
					}
			}else if (type==5){
					imgStatus.setImageResource(device.getPlaynode().isShowOnLine()?R.drawable.device_alarm_in_online:R.drawable.device_alarm_in_offline);
			}else{
					// Clearing the image keeps a reused row from showing the previous child's
					// icon.
					imgStatus.setImageDrawable(null);
			}
		// The checkbox is hidden, but its checked state and listener are still refreshed on every
		// bind.
		cb.setChecked(child.isChecked());
		cb.setVisibility(View.GONE);
		cb.setOnClickListener(new ChildClickListener(groupPosition,
				childPosition));
		return convertView;
	}

	@Override
	public DeviceGroup getGroup(int groupPosition) {
		return (DeviceGroup) groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		DeviceGroup group = getGroup(groupPosition);
		if (null == convertView)
			convertView = createGroupView(context);
			// Despite the indentation, only the inflate belongs to the if, so this padding is
			// applied on every bind.
			RelativeLayout rl = convertView
					.findViewById(R.id.rl_devlist_item);
			rl.setPadding(indent, 0, 0, 0);
		
		CheckBox cb = convertView.findViewById(R.id.cb_item_device);
		TextView tv = convertView.findViewById(R.id.tv_item_device);
		tv.setText(group.getName());
		ImageView iv = convertView
				.findViewById(R.id.iv_groupindicator);
		ImageView imgDevicetype=convertView.findViewById(R.id.iv_dev_type_status);
		ImageView imgDevicetypeline=convertView.findViewById(R.id.group_divider);
		// Only the first group hides its divider.
		if (groupPosition==0){
			imgDevicetypeline.setVisibility(View.GONE);
		}else {
			imgDevicetypeline.setVisibility(View.VISIBLE);
		}
		iv.setVisibility(View.GONE);
			// A group without a device gets the collect-file icon. DVR and camera nodes get the
			// DVR icons, directory devices get the IPC icons, and any other device gets no icon.
			Device d = group.getDevice();
			if(d!=null){
				PlayNode node =  d.getPlaynode();
				boolean isDvr = node.IsDvr()||node.isCamera();
				if(isDvr){
					if(node.isShowOnLine()){
						imgDevicetype.setImageResource(R.drawable.devicelist_icon_devicdvr_on);//在线
					}else{
						imgDevicetype.setImageResource(R.drawable.devicelist_icon_devicdvr);//离线
					}
				}else if(d.isDirectory()){
					if(node.isShowOnLine()){
						imgDevicetype.setImageResource(R.drawable.devicelist_icon_deviceipc_on);//在线
					}else{
						imgDevicetype.setImageResource(R.drawable.devicelist_icon_deviceipc);//离线
					}
				}else{
					imgDevicetype.setImageDrawable(null);
				}
			}else{
				imgDevicetype.setImageResource(R.drawable.devicelist_icon_collectfile2);
			}
		cb.setChecked(group.isChecked());
		cb.setVisibility(View.GONE);
		cb.setOnClickListener(new GroupClickListener(groupPosition));
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, which a refresh gives to other groups.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * The parameters are ordered child first, then group, which is the reverse of getChild.
	 */
	public void toggleChild(int childIndex, int groupIndex) {
		DeviceChild child = getChild(groupIndex, childIndex);
		child.toggleChecked();
		notifyDataSetChanged();
	}

	public boolean hasSelectedChildren() {
		return selectedChildren != null && selectedChildren.size() > 0;
	}

	/**
	 * Inflating with a null parent drops the root layout params. The context argument is unused,
	 * since the adapter's own inflater does the work.
	 */
	public RelativeLayout createChildView(Context context) {
		return (RelativeLayout) inflater.inflate(R.layout.item_alarm_child, null);
	}

	public RelativeLayout createGroupView(Context context) {
		return (RelativeLayout) inflater.inflate(R.layout.item_alarm_group, null);
	}
}
