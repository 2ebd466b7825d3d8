/*
 * Drives a two-level list of device groups and their channels, with a checked state per channel
 * and a derived one per group in multi-select mode. setGroups supplies the list that every count
 * and lookup reads, so it must be called before the list queries the adapter. setCollections
 * supplies the collected channels that switch status icons. Group rows show device type, expansion
 * arrow and an all, partial or none mark, while child rows show a snapshot thumbnail, online text
 * and names. Tapping a check box changes the model, then notifyDataSetChanged rebinds every row
 * from it.
 */
package app.devicelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvelix.mvpart.util.DensityUtil;
import com.velvelix.mvpart.util.FileUtils;
import com.taltalia.eye.App;
import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.entity.DeviceChild;
import com.taltalia.eye.publico.entity.DeviceGroup;
import com.taltalia.eye.publico.entity.PlayNode;
import com.ramona0.eye.R;
import mode.ChoiceMode;
import app.preview.state.PathValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceTreeAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Left padding in pixels for group rows; child rows add thumbSize to it.
     */
    private int indent;
    private LayoutInflater inflater;
    private List groups;
    /**
     * 30dp converted to pixels, the extra indent of a child row.
     */
    public int thumbSize;
    /**
     * Rebuilt for each child bind as rootPath plus the channel name plus a slash.
     */
    private String devicePath;

    /**
     * 设备收藏列表
     */
    private ArrayList collectedChannels = null;
    private List originalChannels = null;

    /**
     * Rows pick up new collections on their next bind; nothing is refreshed here.
     */
    public void setCollections(ArrayList collectedChannels, List originChannels) {
        this.collectedChannels = collectedChannels;
        this.originalChannels = originChannels;
    }

    private ChoiceMode selectMode;
    private String rootPath;

    public DeviceTreeAdapter(Context context, int indent, ChoiceMode mode) {
        this.context = context;
        this.indent = indent;
        this.selectMode = mode;
        // Base under which getChildView builds each channel's snapshot folder path.
        rootPath  = FileUtils.getRootPath(context);
        // 获取系统服务
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        thumbSize = DensityUtil.dp2px(context, 30f);
    }

    /**
     * inSampleSize 2 decodes at half width and height, for example 1280x720 becomes 640x360.
     */
    private BitmapFactory.Options createThumbnailOptions(int ratio) {
        BitmapFactory.Options options = null;
        options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = ratio;
        return options;
    }


    public DeviceChild getChild(int groupPosition, int childPosition) {
        return ((DeviceGroup) groups.get(groupPosition)).getChild(childPosition);
    }

    /**
     * Inflated without a parent, so the row root's own layout params are not applied; the list
     * supplies its own.
     */
    public RelativeLayout createChildView(Context context) {
        return (RelativeLayout) inflater
                .inflate(R.layout.item_alarm_child_device, null);
    }

    /**
     * 获取指定的组
     */
    public DeviceGroup getGroup(int groupPosition) {
        // Cast from the raw list, so groups must hold only DeviceGroup objects.
        return (DeviceGroup) groups.get(groupPosition);
    }

    public RelativeLayout createGroupView(Context context) {
        return (RelativeLayout) inflater
                .inflate(R.layout.item_alarm_device_group, null);
    }

    public List getGroups() {
        return groups;
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are child positions, reused in every group; hasStableIds reports false.
        return childPosition;
    }

    public View getChildView(int groupPosition,
                             int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // 获取该组位置的组对象
        DeviceChild child = null;
        DeviceGroup deviceGroup = null;
        View myView = null;
        String parentDevId;
        String parentName;
        child = getChild(groupPosition, childPosition);
        deviceGroup = getGroup(groupPosition);

        if (convertView == null) {
            myView =  createChildView(context);
        } else {
            myView = convertView;
        }

        // Set on every bind, new or recycled, so child rows always sit thumbSize further right
        // than their group's content.
        myView.setPadding(indent + thumbSize, 0, 0, 0);

        //设置子项
        CheckBox dc_button = myView.findViewById(R.id.cb_item_device);
        TextView dc_name = myView.findViewById(R.id.tv_item_device);
        TextView dc_subname = myView
                .findViewById(R.id.tv_sub_item_device);
        TextView ifOnline = myView.findViewById(R.id.tvIfOnLine);
        ImageView dc_picture = myView.findViewById(R.id.iv_pic);
        ImageView statusIcon = myView
                .findViewById(R.id.iv_dev_type_status);
        Device tempDevice = child.getDevice();
        if(deviceGroup.getDevice() != null){
        	
        	// Copies the parent device's state onto the channel, so channels of a device-backed
        	// group show online exactly when the device does; this writes into the child's device
        	// data, not just the row.
        	tempDevice.getPlaynode().node.ucDevState = deviceGroup.getDevice().getPlaynode().node.ucDevState;
        }
        devicePath = rootPath + tempDevice.getDevicename() + "/";
        if (tempDevice.getPlaynode().isShowOnLine()) {
            if(hasCollectedChannels() && collectedChannels.contains(child))
                statusIcon
                        .setImageResource(R.drawable.devicelist_icon_channelcollectonline);
            else
                statusIcon.setImageResource(R.drawable.devicelist_icon_channelonline);
            		if(!PathValidator.isEmpty(devicePath)){
            			String[] list1 = new File(devicePath).list();
            			// getName gives back the entry name, so the file decoded is the first
            			// entry File.list returns, in no guaranteed order.
            			String path1 = new File(devicePath + list1[0]).getName();
            			Bitmap originThumbnailBitmap = BitmapFactory.decodeFile(devicePath+	path1,
            					createThumbnailOptions(2));
            			// Scaled and center-cropped to 100 by 100 pixels.
            			Bitmap bitmap = ThumbnailUtils.extractThumbnail(originThumbnailBitmap, 100, 100);
            			dc_picture.setImageBitmap(bitmap);
            		}
            			else{
            				dc_picture.setImageResource(R.drawable.dev_adapter_online);
            			}

            ifOnline.setText(R.string.online_device);
        } else {
            if(hasCollectedChannels() && collectedChannels.contains(child))
                statusIcon.setImageResource(R.drawable.device_btn_collect_channel_list);
            else
                statusIcon.setImageResource(R.drawable.devicelist_icon_channel);

            ifOnline.setText(R.string.offline_dev);
            dc_picture.setImageResource(R.drawable.dev_adapter_offline);
        }
        //设置子项名称
        if(deviceGroup.getDevice() != null){
            // In a device-backed group only the channel name shows, on one line.
            dc_subname.setVisibility(View.GONE);
            dc_name.setText(child.getDevice().getDevicename());
        }else{
            // Without a group device, the parent device is looked up by id in App.deviceMap; its
            // name becomes the main line and the channel name the visible subline.
            parentDevId = tempDevice.getParentDevId();
            parentName = App.deviceMap.get(parentDevId).getDevicename();
            dc_subname.setVisibility(View.VISIBLE);
            dc_subname.setText(child.getDevice().getDevicename());
            dc_name.setText(parentName);
        }

        if (selectMode == ChoiceMode.SINGLE) {
            // 单选模式,不显示CheckBox
            dc_button.setVisibility(View.GONE);
        } else {
            // 多选,显示CheckBox，并设置Checked状态恢复原有选中状态
            dc_button.setVisibility(View.VISIBLE);
            // The check state is restored from the model on each bind, since recycled rows carry
            // the last row's state.
            dc_button.setChecked(child.isChecked());
            // A new listener per bind captures this row's positions, so a recycled check box never
            // toggles the child it showed before.
            dc_button.setOnClickListener(new ChannelClickListener(
                    groupPosition, childPosition));
        }

        return myView;
    }

    public int getChildrenCount(int groupPosition) {
        return ((DeviceGroup) groups.get(groupPosition)).getChildCount();
    }

    public int getGroupCount() {
        return groups.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition,
                             boolean isExpanded, View convertView, ViewGroup parent) {
        Device tempDevice = null;
        // 取得该组位置的数据对象
        DeviceGroup deviceGroup = getGroup(groupPosition);
        View myView;
        // 检查视图是否可用
        if (convertView == null) {
            myView = createGroupView(context);
        } else {
            myView = convertView;
        }

        // 监听器类

        class GroupClickListener implements OnClickListener {
            private int groupPosition;

            GroupClickListener(int groupPosition) {
                this.groupPosition = groupPosition;
            }

            public void onClick(View v) {
                // 反选Group数据对象的多选状态
                DeviceGroup deviceGroup = (DeviceGroup) (groups.get(groupPosition));
                // Toggles the group's flag, then copies it to every child: a group shown as partly
                // checked holds true, so one tap clears all its children.
                deviceGroup.toggleChecked();
                int childCount = deviceGroup.getChildCount();
                boolean alllist = deviceGroup.isChecked();
                // 将该组所有子项设为组的选中状态
                for (int i = 0; i < childCount; i++) {
                    DeviceChild child = getChild(groupPosition, i);
                    child.setChecked(alllist, true);
                }
                // Rebinding every row redraws the child boxes and recomputes the group mark.
                notifyDataSetChanged();
            }
        }

        // 设置组视图的图标
        RelativeLayout rl_devlist_item = myView
                .findViewById(R.id.rl_devlist_item);
        rl_devlist_item.setPadding(indent, 0, 0, 0);
        CheckBox dg_button = myView
                .findViewById(R.id.cb_item_device);
        TextView dg_name = myView
                .findViewById(R.id.tv_item_device);
        dg_name.setText(deviceGroup.getName());

        ImageView dg_indicator = myView
                .findViewById(R.id.iv_groupindicator);
        ImageView statusIcon = myView
                .findViewById(R.id.iv_dev_type_status);
        if (isExpanded) {
            dg_indicator.setImageResource(R.drawable.icon_arrowlistdown);
        } else {
            dg_indicator.setImageResource(R.drawable.icon_arrowlistright);
        }
        tempDevice = ((DeviceGroup) groups.get(groupPosition)).getDevice();

        // Group icon rules: DVR or camera, then directory device, else none; a group with no
        // device gets the collect-file icon. Unlike DeviceListAdapter, a directory play node alone
        // does not give the DVR icon.
        if (tempDevice != null) {
            PlayNode mplaynode  =tempDevice.getPlaynode();
            if(mplaynode.IsDvr() || mplaynode.isCamera()) {
                if(mplaynode.isShowOnLine())
                    statusIcon.setImageResource(R.drawable.devicelist_icon_devicdvr_on);
                else
                    statusIcon.setImageResource(R.drawable.devicelist_icon_devicdvr);
            } else if(tempDevice.isDirectory()) {
                if(mplaynode.isShowOnLine())
                    statusIcon.setImageResource(R.drawable.devicelist_icon_deviceipc_on);
                else
                    statusIcon.setImageResource(R.drawable.devicelist_icon_deviceipc);
            } else {
                // Cleared so a recycled header loses the previous group's icon.
                statusIcon.setImageDrawable(null);
            }
        } else
            statusIcon
                    .setImageResource(R.drawable.devicelist_icon_collectfile2);

        // 显示选择框
        if (selectMode == ChoiceMode.SINGLE) {
            // 只可以选择一个设备,隐藏选择框
            dg_button.setVisibility(View.GONE);
        } else {
            dg_button.setVisibility(View.VISIBLE);
            // 可以选择多个设备,判断分组是否已经被全部选中
            int checkedNumber = deviceGroup.getCheckedCount();
            int childCount = deviceGroup.getChildCount();
            boolean alllist = false;
            Drawable boxIcon = null;
            // Worked cases with 3 children: 3 checked shows the all mark, 0 shows none, and 1 or 2
            // shows the partial mark. Both the all and partial cases set the group's flag true,
            // and a group with no children counts as none.
            if ((checkedNumber == childCount) && (childCount != 0)) {
                // 如果有选中数等于子项数,则该组显示全选标记
                boxIcon = context.getResources().getDrawable(
                        R.drawable.btn_singlebox_all);
                dg_button.setChecked(true);
                alllist = true;
            } else if ((checkedNumber <= 0) || (checkedNumber >= childCount)) {
                if (checkedNumber == 0) {
                    // 全不选标记
                    dg_button.setChecked(false);
                    boxIcon = context.getResources().getDrawable(
                            R.drawable.btn_singlebox_n);
                }
            } else {
                // 半全选标记
                dg_button.setChecked(true);
                boxIcon = context.getResources().getDrawable(
                        R.drawable.btn_singlebox_notall);
                alllist = true;
            }

            // Written back so GroupClickListener toggles from the state the row shows.
            deviceGroup.setChecked(alllist);
            // A null boxIcon removes the right-hand drawable.
            dg_button.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    boxIcon, null);
            dg_button.setOnClickListener(new GroupClickListener(groupPosition));
        }
        return myView;
    }

    /**
     * 子项被选择时触发该事件
     */
    public void toggleChild(int childPosition, int groupPosition) {
        // Note the argument order: child position first, unlike getChild.
        DeviceChild child = getChild(groupPosition, childPosition);
        // Only the child changes; the group's flag is recomputed from the children when its row is
        // next bound.
        child.toggleChecked();

        notifyDataSetChanged();
    }

    /**
     * Ids are positions, which a refresh gives to other groups, so they are not stable.
     * @return
     */
    public boolean hasStableIds() {
        return false;
    }

    /**
     * 判断当前组委会否至少有一个收藏的通道 返回true：有通道被收藏 返回false：没有通道被收藏
     */
    public boolean hasCollectedChannels() {
        // Null and empty both count as none, so callers test contains only after this check.
        return collectedChannels != null && collectedChannels.size() > 0;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports selectable, so clicks on child rows reach the list's child click
        // listener.
        return true;
    }

    /**
     * 设置组对象
     * @param groups
     */
    public void setGroups(List groups) {
        // Replaces the model without refreshing; call notifyDataSetChanged afterwards if the list
        // is showing.
        this.groups = groups;
    }

    /**
     * 通道项监听器
     *
     */
    class ChannelClickListener implements OnClickListener {
        private int groupPosition;
        private int childPosition;

        ChannelClickListener(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        public void onClick(View v) {
            // Passes the positions in toggleChild's child-first order.
            toggleChild(childPosition, groupPosition);
        }
    }

}
