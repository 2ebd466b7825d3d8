/*
 * Feeds an expandable list of device groups, where each DeviceGroup holds DeviceChild entries and
 * the two are read through getGroup and getChild. With displayMode 0 every child gets its own row
 * with a status icon, name and checkbox; with any other mode each group gets a single child row
 * holding a GridView driven by ChannelGridAdapter. Checkbox and grid taps flip the children's
 * checked flags and call notifyDataSetChanged, and getGroupView then redraws the group checkbox as
 * all, partial or none from the checked count. In SINGLE choice mode the checkboxes are hidden,
 * and a grid tap closes the hosting Activity with the tapped device. setGroups, setCollections and
 * setChannelFilter only store values and do not redraw.
 */
package app.devicelist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvelix.mvpart.util.DensityUtil;
import com.taltalia.eye.publico.entity.DeviceChild;
import com.taltalia.eye.publico.entity.DeviceGroup;
import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.entity.PlayNode;
import com.ramona0.eye.R;
import mode.ChoiceMode;

import java.util.ArrayList;
import java.util.List;

public class DeviceExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * The holder class stored as the row's tag marks which layout a recycled row was inflated
     * from, so getChildView can tell grid rows from list rows.
     */
    static class ChannelViewHolder {
        GridView channelGrid;
    }

    static class DeviceViewHolder {
        CheckBox checkBox;
        ImageView statusIcon;
        TextView nameView;
    }

    /**
     * Holds the positions from the bind that created it, so each bind attaches a fresh listener to
     * the checkbox.
     */
    public class ChildClickListener implements View.OnClickListener {
        private int childPosition;
        private int groupPosition;

        ChildClickListener(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        public void onClick(View view) {
            toggleChildSelection(childPosition, groupPosition);
        }
    }

    class GroupCheckListener implements View.OnClickListener {
        private int groupPosition;

        GroupCheckListener(int groupPosition) {
            this.groupPosition = groupPosition;
        }

        /**
         * Flips the group's own flag first, then copies the new value to the children, so a group
         * drawn as partial (stored as checked) is cleared in full by a tap.
         */
        @Override
        public void onClick(View view) {
            ((DeviceGroup) groups.get(groupPosition)).toggleChecked();
            int count = ((DeviceGroup) groups.get(groupPosition)).getChildCount();
            boolean flag = ((DeviceGroup) groups.get(groupPosition)).isChecked();
            for (int i = 0; i < count; i++) {
                DeviceChild child = getChild(groupPosition, i);
                // Unchecking always applies to every child; when checking, a child whose device
                // has channelType 4 is skipped unless channelFilter is nonzero. Example: flag
                // true, channelType 4, channelFilter 0 leaves that child as it was.
                if (!flag || child.getDevice().channelType != 4 || channelFilter != 0) {
                    child.setChecked(flag, true);
                }
            }
            // The redraw makes getGroupView recount the checked children and choose the group icon
            // again.
            notifyDataSetChanged();
        }
    }

    private Context context;
    /**
     * 0 selects one row per child; any other value selects one grid row per group.
     */
    private int displayMode;
    /**
     * Raw list that is cast to DeviceGroup on each read, so every element must be a DeviceGroup.
     */
    private List groups;
    private LayoutInflater inflater;
    /**
     * Left padding for group rows; child list rows use indent plus levelPadding (30dp), which puts
     * them one level deeper.
     */
    private int indent;
    public int levelPadding;
    /**
     * Checked with contains against DeviceChild objects, so a match depends on the elements being
     * DeviceChild entries that compare equal.
     */
    private ArrayList collectedChannels;
    private ChoiceMode selectMode;
    private List    collectGroups;
    /**
     * Read only by GroupCheckListener to decide whether type-4 channels are included when a whole
     * group is checked.
     */
    private int     channelFilter;

    public DeviceExpandableAdapter(Context context, int indent, ChoiceMode selectMode, int channelFilter) {
        this.indent = 0;
        // groups starts empty, so getGroupCount returns 0 until setGroups supplies a list.
        this.groups = new ArrayList();
        this.collectedChannels = null;
        this.collectGroups = null;
        this.displayMode = 0;
        this.channelFilter = 0;
        this.context = context;
        this.indent = indent;
        this.selectMode = selectMode;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.levelPadding = DensityUtil.dp2px(context, 30.0f);
        this.channelFilter = channelFilter;
    }

    /**
     * Wraps the single device in a list under "selectedDevices" and ends the Activity with result
     * code 201; when the context is not an Activity, the intent is built and then dropped.
     */
    private void finishWithDevice(Device device) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        ArrayList arrayList = new ArrayList();
        arrayList.add(device);
        bundle.putSerializable("selectedDevices", arrayList);
        intent.putExtras(bundle);
        if (this.context instanceof Activity) {
            ((Activity) this.context).setResult(201, intent);
            ((Activity) this.context).finish();
        }
    }

    private void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    @Override
    public DeviceChild getChild(int groupPosition, int childPosition) {
        return ((DeviceGroup) groups.get(groupPosition)).getChild(childPosition);
    }

    public View newChildView() {
        // Both layouts are inflated with a null parent, so their root layout params are not
        // applied from the list.
        return displayMode == 0 ? inflater.inflate(R.layout.item_child_device, null) : inflater.inflate(R.layout.device_explist_item_channel_grid, null);
    }

    public ChoiceMode getSelectMode() {
        return selectMode;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within the group, like the group ids.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        DeviceChild deviceChild = getChild(groupPosition, childPosition);
        DeviceGroup deviceGroup = getGroup(groupPosition);
        DeviceViewHolder deviceViewHolder = null;
        ChannelViewHolder channelViewHolder = null;
        // A recycled row whose tag type does not match the current mode is thrown away and
        // inflated again. Example: after switching from 0 to 1, a row tagged DeviceViewHolder
        // fails the ChannelViewHolder check and a new grid row is made.
        if (convertView == null) {
            convertView = newChildView();
            if (displayMode == 0) {
                deviceViewHolder = new DeviceViewHolder();
                deviceViewHolder.statusIcon = convertView.findViewById(R.id.iv_dev_type_status);
                deviceViewHolder.nameView = convertView.findViewById(R.id.tv_item_device);
                deviceViewHolder.checkBox = convertView.findViewById(R.id.cb_item_device);
                convertView.setPadding(this.indent + this.levelPadding, 0, 0, 0);
                convertView.setTag(deviceViewHolder);
            } else {
                channelViewHolder = new ChannelViewHolder();
                channelViewHolder.channelGrid = convertView.findViewById(R.id.device_gv_channel_grid);
                convertView.setTag(channelViewHolder);
            }
        } else if (displayMode == 0) {
            if (convertView.getTag() instanceof DeviceViewHolder) {
                deviceViewHolder = (DeviceViewHolder) convertView.getTag();
            } else {
                convertView = newChildView();
                deviceViewHolder = new DeviceViewHolder();
                deviceViewHolder.statusIcon = convertView.findViewById(R.id.iv_dev_type_status);
                deviceViewHolder.nameView = convertView.findViewById(R.id.tv_item_device);
                deviceViewHolder.checkBox = convertView.findViewById(R.id.cb_item_device);
                convertView.setPadding(this.indent + this.levelPadding, 0, 0, 0);
                convertView.setTag(deviceViewHolder);
            }
        } else if (convertView.getTag() instanceof ChannelViewHolder) {
            channelViewHolder = (ChannelViewHolder) convertView.getTag();
        } else {
            convertView = newChildView();
            channelViewHolder = new ChannelViewHolder();
            channelViewHolder.channelGrid = convertView.findViewById(R.id.device_gv_channel_grid);
            convertView.setTag(channelViewHolder);
        }

        // With no child at this position, a list row is returned without being bound. A grid row
        // shows its whole group, so an empty group still gets its (empty) grid.
        if (deviceChild == null && displayMode == 0) {
            return convertView;
        }
        if (displayMode == 0) {
            if (deviceViewHolder == null) {
                return convertView;
            }
            Device device = deviceChild.getDevice();
            Device group = deviceGroup.getDevice();
            // Copies the group device's state onto the child's play node before the online check,
            // so a channel is drawn with its parent's online state; this changes the child's
            // Device itself.
            if (group != null) {
                device.getPlaynode().node.ucDevState = group.getPlaynode().node.ucDevState;
            }
            if (device.getPlaynode().isShowOnLine()) {
                // Four icons result from online or offline crossed with whether the child is in
                // the collected list.
                if (hasCollectedChannels() && collectedChannels.contains(deviceChild)) {
                    deviceViewHolder.statusIcon.setImageResource(R.drawable.devicelist_icon_channelcollectonline);
                } else {
                    deviceViewHolder.statusIcon.setImageResource(R.drawable.devicelist_icon_channelonline);
                }
            } else if (hasCollectedChannels() && collectedChannels.contains(deviceChild)) {
                deviceViewHolder.statusIcon.setImageResource(R.drawable.device_btn_collect_channel_list);
            } else {
                deviceViewHolder.statusIcon.setImageResource(R.drawable.devicelist_icon_channel);
            }
            deviceViewHolder.nameView.setText(deviceChild.getDevice().getDevicename());
            if (selectMode == ChoiceMode.SINGLE) {
                deviceViewHolder.checkBox.setVisibility(View.GONE);
            } else {
                deviceViewHolder.checkBox.setVisibility(View.VISIBLE);
                deviceViewHolder.checkBox.setChecked(deviceChild.isChecked());
                // Set again on each bind, because a recycled checkbox may have belonged to a
                // different position.
                deviceViewHolder.checkBox.setOnClickListener(new ChildClickListener(groupPosition, childPosition));
            }
        } else {
            if (channelViewHolder == null) {
                return convertView;
            }
            // A new grid adapter is built on each bind over the whole group and is handed this
            // adapter as well.
            ChannelGridAdapter channelGridAdapter = new ChannelGridAdapter(context, deviceGroup, this);
            channelViewHolder.channelGrid.setAdapter(channelGridAdapter);
            channelViewHolder.channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // In the grid, the tapped position is used directly as the child position
                    // within the group.
                    if (selectMode == ChoiceMode.SINGLE) {
                        getChild(groupPosition, position).toggleChecked();
                        finishWithDevice(getChild(groupPosition, position).getDevice());
                    } else {
                        toggleChildSelection(position, groupPosition);
                    }
                }

            });
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // In grid mode every group reports exactly one child row, even an empty group, because the
        // grid shows all of its channels.
        return displayMode == 0 ? ((DeviceGroup) groups.get(groupPosition)).getChildCount() : 1;
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return Long.valueOf(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View groupRowView, ViewGroup parent) {
        DeviceGroup deviceGroup = getGroup(groupPosition);
        boolean checked;
        if (groupRowView == null) {
            // Group rows keep no holder, so their views are looked up again on every bind.
            groupRowView = createGroupView(context);
        }
        groupRowView.findViewById(R.id.rl_devlist_item).setPadding(indent, 0, 0, 0);
        CheckBox checkBox = groupRowView.findViewById(R.id.cb_item_device);
        ((TextView) groupRowView.findViewById(R.id.tv_item_device)).setText(deviceGroup.getName());
        ImageView groupIndicator = groupRowView
                .findViewById(R.id.iv_groupindicator);
        ImageView statusImage = groupRowView.findViewById(R.id.iv_dev_type_status);
        if (isExpanded) {
            groupIndicator.setImageResource(R.drawable.icon_arrowlistdown);
        } else {
            groupIndicator.setImageResource(R.drawable.icon_arrowlistright);
        }
        Device device = deviceGroup.getDevice();
        if (device != null) {
            PlayNode playNode = device.getPlaynode();
            if (playNode.IsDvr() || playNode.isCamera()) { // device is dvr or camera
                if (playNode.isShowOnLine()) {
                    statusImage.setImageResource(R.drawable.devicelist_icon_devicdvr_on);
                } else {
                    statusImage.setImageResource(R.drawable.devicelist_icon_devicdvr);
                }
            } else if (device.isDirectory()) { // device is directory
                if (playNode.isShowOnLine()) {
                    statusImage.setImageResource(R.drawable.devicelist_icon_deviceipc_on);
                } else {
                    statusImage.setImageResource(R.drawable.devicelist_icon_deviceipc);
                }
            } else {
                statusImage.setImageDrawable(null);
            }
        } else {
            // A group with no device of its own gets the collection icon.
            statusImage.setImageResource(R.drawable.devicelist_icon_collectfile);
        }
        if (selectMode == ChoiceMode.SINGLE) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            Drawable checkBoxIcon = null;
            int checkAllSize = deviceGroup.getCheckedCount();
            int childCount = deviceGroup.getChildCount();
            // Example with 5 children: 5 checked gives the all icon, 3 checked the partial icon, 0
            // checked the empty icon. With 0 children and 0 checked, the third branch applies.
            if (checkAllSize == childCount && childCount != 0) { // full checked
                checkBoxIcon = context.getResources().getDrawable(R.drawable.btn_singlebox_all);
                checkBox.setChecked(true);
                checked = true;
            } else if (checkAllSize > 0 && checkAllSize < childCount) { // not all checked
                checked = true;
                checkBox.setChecked(true);
                checkBoxIcon = context.getResources().getDrawable(R.drawable.btn_singlebox_notall);
            } else if (checkAllSize == 0) { // not check
                checked = false;
                checkBox.setChecked(false);
                checkBoxIcon = context.getResources().getDrawable(R.drawable.btn_singlebox_n);
            } else {
                // Reached only when the checked count is negative or above the child count; no
                // icon is set and the checkbox keeps its previous checked state.
                checked = false;
            }
            // Stores the drawn state in the group so that GroupCheckListener's toggle starts from
            // what the user sees; partial counts as checked.
            deviceGroup.setChecked(checked);
            checkBox.setCompoundDrawablesWithIntrinsicBounds(null, null, checkBoxIcon, null);
            checkBox.setOnClickListener(new GroupCheckListener(groupPosition));
        }
        return groupRowView;
    }

    public ArrayList getCollectedChannels() {
        return this.collectedChannels;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which a refresh gives to other groups.
        return false;
    }

    @Override
    public DeviceGroup getGroup(int groupPosition) {
        return (DeviceGroup) groups.get(groupPosition);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public RelativeLayout createGroupView(Context context) {
        return (RelativeLayout) inflater.inflate(R.layout.item_device_group, null);
    }

    /**
     * The child position comes before the group position, which is the reverse of getChild.
     */
    public void toggleChildSelection(int childPosition, int groupPosition) {
        getChild(groupPosition, childPosition).toggleChecked();
        notifyDataSetChanged();
    }

    public boolean hasCollectedChannels() {
        // An empty list is treated the same as having no collected channels.
        return collectedChannels != null && collectedChannels.size() > 0;
    }

    /**
     * Only stores the references; the caller must call notifyDataSetChanged for the icons to
     * update.
     */
    public void setCollections(ArrayList collections, List folderGroups) {
        collectedChannels = collections;
        collectGroups = folderGroups;
    }

    public void setChannelFilter(int channelFilter) {
        this.channelFilter = channelFilter;
    }

    public void setGroups(List groups) {
        // Replaces the list without a redraw; getGroupCount also accepts null and then reports 0
        // groups.
        this.groups = groups;
    }

    public void updateDisplayMode(int newMode) {
        // Redraws only when the mode actually changes; getChildrenCount and the child layout both
        // depend on it.
        if (displayMode != newMode) {
            setDisplayMode(newMode);
            notifyDataSetChanged();
        }
    }
}
