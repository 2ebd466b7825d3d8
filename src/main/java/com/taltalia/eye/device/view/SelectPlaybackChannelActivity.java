/*
 * Lets the user pick camera channels for playback from an expandable list. In single mode one tap
 * returns that channel at once; in multiple mode the channels are returned when the user confirms.
 * parseIntent reads the choice mode, origin flags and pre-selected map inside initViews, and
 * initListeners builds the adapter from that mode. loadData asks the repository for devices, and
 * loadChannelData turns them into device groups or favorite-folder groups. selectedDevices is the
 * shared selection: selectDevice grows it under a count limit and a same-parent rule,
 * onChildUnselected shrinks it, and finishWithResult returns it. The window is resized to a
 * three-fifths panel on attach and on every configuration change.
 */
package com.taltalia.eye.device.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hjq.toast.ToastUtils;
import com.velvelix.mvpart.util.Logger;
import com.velvelix.mvpart.util.ScreenUtil;
import com.taltalia.eye.publico.base.BaseActivity;
import com.taltalia.eye.publico.entity.DeviceChild;
import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.entity.FavoriteFolder;
import com.taltalia.eye.publico.entity.DeviceGroup;
import com.taltalia.eye.publico.entity.NodeInfo;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.ramona0.eye.R;

import mode.ChoiceMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Iterator;
import java.util.List;

import app.devicelist.DeviceExpandableAdapter;
import app.preview.state.UserSettings;
import cache.AlarmStateCache;
import event.OpenFragmentEvent;
import listener.DeviceChildListener;
import repository.DeviceRepository;
import playback.device.PlaybackDeviceManager;
import dispatch.EventDispatcher;
import contract.SelectChannelView;
import model.ChannelModel;
import presenter.SelectChannelPresenter;

/**
 * Implements the list callbacks and DeviceChildListener itself. Every DeviceChild built in
 * loadChannelData gets this activity as its listener, so selection changes come back to
 * selectDevice and onChildUnselected.
 */
public class SelectPlaybackChannelActivity extends BaseActivity<SelectChannelPresenter> implements SelectChannelView, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupClickListener, DeviceChildListener {
    @BindView(R.id.device_iv_back)
    ImageView ivBack;
    @BindView(R.id.device_iv_add)
    ImageView ivAdd;
    @BindView(R.id.device_elv_channel_list)
    ExpandableListView elvChannelList;
    @BindView(R.id.device_iv_confirm)
    ImageView ivConfirm;
    @BindView(R.id.device_rg_option)
    RadioGroup rgOption;
    @BindView(R.id.device_rb_option_channel_list)
    RadioButton rbOptionDevice;
    @BindView(R.id.device_rb_option_collect_channel)
    RadioButton rbOptionCollectChannel;
    @BindView(R.id.device_iv_show_mode)
    ImageView ivShowMode;
    @BindView(R.id.device_bt_to_preview)
    Button btToPreview;
    @BindView(R.id.device_ll_select_channel_parent)
    LinearLayout llParent;

    private NodeInfo selectedNodeInfo = null;
    private Device device = null;
    private LoadDeviceReceiver loadDeviceReceiver;
    /**
     * onDestroy unregisters loadDeviceReceiver only while this flag is true, and clears it
     * afterwards.
     */
    private boolean receiverRegistered = false;
    /**
     * Points at the shared DeviceRepository.deviceList. It is reassigned on every loadChannelData.
     */
    private List devices = null;
    /**
     * Favorites of the current user from AlarmStateCache. Membership is tested with contains and
     * equals against channel devices.
     */
    private List collectedDevices = null;
    /**
     * Groups handed to the adapter by setGroups. Tab 0 holds one group per device whose channel
     * list is not null; tab 1 holds only non-empty favorite-folder groups.
     */
    private List deviceGroups = new ArrayList<DeviceGroup>();
    /**
     * One group per favorite folder that has at least one device for the current user, in the
     * order of the cached folder list.
     */
    private List collectGroups = new ArrayList<DeviceGroup>();
    private List folders;
    /**
     * Ordered selection returned to the caller. Its element 0 is the reference device for the
     * same-parent check in selectDevice.
     */
    private List selectedDevices = new ArrayList<Device>();
    /**
     * Integer-keyed map read from the "selectDevs" extra. loadSelectedDevices uses it to rebuild
     * the selection each time the tab changes.
     */
    private Map selectedDevMap;
    private DeviceExpandableAdapter channelAdapter;

    /**
     * 选择通道的枚举变量：<br>
     * {@link ChoiceMode#SINGLE}单个通道<br>
     */
    private ChoiceMode choiceMode;
    /**
     * 通道数据过滤记录变量：<br>
     * 全部通道：0<br>
     * 收藏夹通道：1<br>
     */
    private int optionType = 0;
    /**
     * 显示模式类型变量：0 或 1，点击显示模式按钮时切换<br>
     */
    private int showMode = 0;
    /**
     * Passed unchanged to PlaybackDeviceManager.listChannels when the channel lists are built.
     */
    private boolean checkZeroChannelAbility = false;
    private AlertDialog selectDialog = null;
    /**
     * Overwritten by selectDevice on every call with 4 or 64, depending on fromPlayback.
     */
    private int maxSelectCount = 32;
    private boolean fromPlayback;
    private boolean fromAlarm;

    /**
     * Back finishes without result data. Confirm and preview both return the selection with code
     * 200. Add posts an event to open the device management screen and finishes, setting RESULT_OK
     * only when opened from playback.
     */
    @OnClick({R.id.device_bt_to_preview, R.id.device_iv_back, R.id.device_iv_confirm, R.id.device_iv_add, R.id.device_ll_show_mode})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.device_iv_back:
                finish();
                break;
            case R.id.device_iv_confirm:
                finishWithResult(RESULT_OK_WITH_DATA);
                break;
            case R.id.device_iv_add:
                EventDispatcher.getInstance().post(new OpenFragmentEvent("DeviceManageFragment"));
                if (fromPlayback) {
                    setResult(RESULT_OK);
                }
                this.finish();
                break;
            case R.id.device_ll_show_mode:
                if (showMode == 0) {
                    showMode = 1;
                    ivShowMode.setImageResource(R.drawable.device_btn_show_mode_thumbnail);
                } else {
                    showMode = 0;
                    ivShowMode.setImageResource(R.drawable.device_btn_show_mode_list);
                }
                // The adapter keeps its own copy of the display mode, so each toggle must be
                // pushed to it for the rows to redraw.
                channelAdapter.updateDisplayMode(showMode);
                break;
            case R.id.device_bt_to_preview:
                finishWithResult(RESULT_OK_WITH_DATA);
                break;
            default:
                break;
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        parseIntent();
        // In single mode a tap returns immediately, so confirm and preview are hidden and the
        // favorites tab is offered. In multiple mode the favorites tab is hidden, and playback
        // callers get confirm instead of the preview button.
        if (choiceMode == ChoiceMode.SINGLE) {
            ivBack.setVisibility(fromPlayback ? View.VISIBLE : View.INVISIBLE);
            ivConfirm.setVisibility(View.INVISIBLE);
            btToPreview.setVisibility(View.GONE);
            rbOptionCollectChannel.setVisibility(View.VISIBLE);
        } else {
            ivBack.setVisibility(fromPlayback ? View.VISIBLE : View.GONE);
            ivConfirm.setVisibility(fromPlayback ? View.VISIBLE : View.GONE);
            btToPreview.setVisibility(fromPlayback ? View.GONE : View.VISIBLE);
            rbOptionCollectChannel.setVisibility(View.GONE);
        }
    }

    /**
     * Both codes carry the same "selectedDevices" extra. 200 comes from confirm or preview, 201
     * from a single-mode channel tap.
     */
    private static final int RESULT_OK_WITH_DATA = 200;
    private static final int RESULT_OK_SINGLE_CHANNEL = 201;

    private long lastToastTime;

    /**
     * Drops any toast within 1000 ms of the last one shown. For example, after a toast at 5000 ms,
     * a call at 6000 is dropped and a call at 6001 is shown and becomes the new reference.
     */
    public void showToast(String content) {
        long time = System.currentTimeMillis();
        if (time - lastToastTime <= 1000) {
            return;
        }
        lastToastTime = time;

        ToastUtils.show(content);
    }

    private void finishWithResult(int resultCode) {
        Logger.debug("selectedDevices.size=" + selectedDevices.size());
        Intent resultIntent = new Intent();
        Bundle extras = new Bundle();
        // The cast holds because selectedDevices is the ArrayList created with the field and is
        // never reassigned.
        extras.putSerializable("selectedDevices", (Serializable) selectedDevices);
        resultIntent.putExtras(extras);
        this.setResult(resultCode, resultIntent);
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.device_activity_select_channel;
    }

    @Override
    public void initListeners() {
        // Reads choiceMode and optionType at construction, so parseIntent must already have run.
        channelAdapter = new DeviceExpandableAdapter(this, 20, choiceMode, optionType);
        elvChannelList.setAdapter(channelAdapter);
        elvChannelList.setOnChildClickListener(this);
        elvChannelList.setOnGroupClickListener(this);
        elvChannelList.setOnGroupCollapseListener(this);
        elvChannelList.setOnGroupExpandListener(this);
        elvChannelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Only group and child rows go on. Their list position is converted to group and
                // child indices, and the child index is negative on a group row.
                int itemType = ExpandableListView.getPackedPositionType(id);
                if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD || itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    long packedPosition = ((ExpandableListView) parent)
                            .getExpandableListPosition(position);
                    int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
                    int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
                    // 如果子选项没有处于收藏状态，则直接屏蔽事件
                    if (!channelAdapter.hasCollectedChannels()
                            || groupPosition < 0 || optionType == 0) {
                        return false;
                    }
                    // A group row here is a favorite folder. Its displayed title is passed as the
                    // folder name, and type 0 removes every collection in it.
                    if (childPosition < 0) {
                        TextView tvGroup = view.findViewById(R.id.tv_item_device);
                        showCollectDialog(0, tvGroup.getText().toString(), null);
                        return true;
                    }
                    return true;
                }
                return false;
            }
        });
        rgOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.device_rb_option_channel_list:
                        // Acts only on a real tab change. The selection is rebuilt from the
                        // original map and the groups are rebuilt for the new tab before the
                        // adapter is reattached.
                        if (optionType != 0) {
                            optionType = 0;
                            channelAdapter.setChannelFilter(optionType);
                            loadSelectedDevices();
                            refreshChannelAdapter();
                        }
                        break;
                    case R.id.device_rb_option_collect_channel:
                        if (optionType != 1) {
                            optionType = 1;
                            channelAdapter.setChannelFilter(optionType);
                            loadSelectedDevices();
                            refreshChannelAdapter();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void loadData() {
        loadDevices();
    }


    /**
     * Setting the adapter again resets the list, so every group shows collapsed.
     * notifyAdapterChanged keeps the current expansion instead.
     */
    public void refreshChannelAdapter() {
        loadChannelData();
        elvChannelList.setAdapter(channelAdapter);
    }

    public void notifyAdapterChanged() {
        loadChannelData();
        channelAdapter.notifyDataSetChanged();
    }

    /**
     * 加载所有通道信息
     */
    public void loadChannelData() {
        devices = DeviceRepository.deviceList;
        folders = AlarmStateCache.getInstance(getApplicationContext()).getFolders();
        collectedDevices = AlarmStateCache.getInstance(getApplicationContext()).getCollectedDevices(UserSettings.getInstance().getUserName());
        ArrayList<DeviceChild> collectedChannels = new ArrayList<DeviceChild>();
        deviceGroups.clear();
        List childList;
        for (int i = 0; i < devices.size(); i++) {
            Device dev = (Device) devices.get(i);
            DeviceGroup group = new DeviceGroup(dev, dev.getDevicename());
            // A device whose channel list is null is skipped entirely, in both tabs and in the
            // favorites.
            childList = PlaybackDeviceManager.getInstance().listChannels(dev, checkZeroChannelAbility);
            if (childList == null) {
                Logger.debug(dev.getDevicename() + " ChildList=null");
                continue;
            } else {
                Logger.debug(dev.getDevicename() + " ChildList.size="
                        + childList.size());
            }
            for (int j = 0; j < childList.size(); j++) {
                Device child = (Device) childList.get(j);
                DeviceChild deviceChild = new DeviceChild(child);
                deviceChild.setListener(this);
                if (collectedDevices.contains(child)) {
                    collectedChannels.add(deviceChild);
                }
                // Checked state is restored only in the all-channels tab. The group's checked
                // count is raised with it so the group header agrees with its children.
                if (optionType == 0 && selectedDevices.contains(child)) {
                    deviceChild.setChecked(true, false);
                    group.increaseCheckedCount();
                }
                deviceChild.setGroup(group);
                group.addChild(deviceChild);
            }
            // In the favorites tab device groups are not shown. Their children were still built
            // above so that collectedChannels can fill the folder groups.
            if (optionType == 0) {
                deviceGroups.add(group);
            }
        }

        collectGroups.clear();
        List<String> folderNames = new ArrayList<String>();
        // folderNames is kept parallel to collectGroups so that indexOf gives a group index. For
        // example, folders A (no devices), B and C give groups [B, C], and a favorite stored in C
        // maps to index 1.
        for (int i = 0; i < folders.size(); i++) {
            FavoriteFolder folder = (FavoriteFolder) folders.get(i);
            String folderName = folder.getName();
            String userName = UserSettings.getInstance().getUserName();
            List collectsPerFolder = AlarmStateCache.getInstance(getApplicationContext()).getFolderDevices(userName, folderName);
            if (collectsPerFolder.isEmpty()) {
                continue;
            }
            DeviceGroup group = new DeviceGroup(null, folderName);
            collectGroups.add(group);
            folderNames.add(folder.getName());
        }
        if (collectedDevices.size() > 0) {
            // Each collected channel is matched against every favorite record. A record whose
            // folder has no group gives indexOf -1 and is skipped. A channel is counted as checked
            // in its folder only if it was checked above, which happens only in tab 0.
            for (DeviceChild channel : collectedChannels) {
                for (Device collectedDevice : (List<Device>) collectedDevices) {
                    if (channel.getDevice().equals(collectedDevice)) {
                        int groupPosition = folderNames.indexOf(collectedDevice.getFolderName());
                        if (groupPosition >= 0) {
                            DeviceGroup group = (DeviceGroup) collectGroups.get(groupPosition);
                            channel.setGroup(group);
                            if (channel.isChecked()) {
                                group.increaseCheckedCount();
                            }
                            group.addChild(channel);
                        }
                    }
                }
            }
            if (optionType == 1) {
                // Folders with records but no matching listed channel end up empty and are removed
                // here. They are then prepended to deviceGroups, which this tab left empty, so
                // only folders are shown.
                for (Iterator iterator = collectGroups.iterator(); iterator.hasNext(); ) {
                    DeviceGroup folderGroup = (DeviceGroup) iterator.next();
                    if (null == folderGroup || folderGroup.getChildCount() <= 0) {
                        Logger.info("删去通道个数为0的group");
                        iterator.remove();
                    }
                }
                deviceGroups.addAll(0, collectGroups);
            }
            channelAdapter.setCollections(collectedChannels, collectGroups);
        } else {
            channelAdapter.setCollections(collectedChannels, collectGroups);
        }
        // Groups are set last so the adapter already holds the collections when it lays out the
        // groups.
        channelAdapter.setGroups(deviceGroups);
    }

    public class LoadDeviceReceiver extends BroadcastReceiver {
        SelectPlaybackChannelActivity activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("BroadcastReceiver onReceive");
            activity.refreshChannelAdapter();
        }

    }

    @Override
    public SelectChannelPresenter createPresenter() {
        return new SelectChannelPresenter(new ChannelModel(), this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateWindowLayout();
    }

    /**
     * In landscape the window spans the full width along the bottom with 3/5 of the height; in
     * portrait it takes 3/5 of the width along the left at full height. A 1080×1920 portrait
     * screen gives a 648×1920 window. This needs the decor view attached, hence the call from
     * onAttachedToWindow.
     */
    private void updateWindowLayout() {
        View contentView = getWindow().getDecorView();
        WindowManager.LayoutParams lps = (WindowManager.LayoutParams) contentView.getLayoutParams();
        if (ScreenUtil.isLandscape(this)) {
            lps.gravity = Gravity.BOTTOM | Gravity.START;
            lps.x = 1;
            lps.y = 1;
            lps.width = ScreenUtil.getScreenWidth(this);
            lps.height = ScreenUtil.getScreenHeight(this) * 3 / 5;
        } else {
            lps.x = 1;
            lps.y = 1;
            lps.gravity = Gravity.TOP | Gravity.START;
            lps.width = ScreenUtil.getScreenWidth(this) * 3 / 5;
            lps.height = ScreenUtil.getScreenHeight(this);
        }
        getWindowManager().updateViewLayout(contentView, lps);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // In single mode the tapped child is selected and the screen closes at once with code 201.
        // Multiple mode only toggles the child. Note that the adapter takes the child index first.
        if (choiceMode == ChoiceMode.SINGLE) {
            DeviceChild channelChild = channelAdapter.getChild(groupPosition, childPosition);
            channelChild.select();
            finishWithResult(RESULT_OK_SINGLE_CHANNEL);
        } else {
            channelAdapter.toggleChildSelection(childPosition, groupPosition);
        }
        // Returning false leaves the click unconsumed, so the list's default handling still runs.
        return false;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateWindowLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            unregisterReceiver(loadDeviceReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Collapses every other group, so at most one group stays expanded at a time.
        for (int i = 0; i < channelAdapter.getGroupCount(); i++) {
            if (groupPosition != i) {
                if (elvChannelList.isGroupExpanded(i)) {
                    elvChannelList.collapseGroup(i);
                }
            }
        }
    }

    /**
     * A type of 0 removes every collection in groupName. A type of 1 removes only collectedDevice. After
     * confirmation the channel data is rebuilt and redrawn.
     */
    public void showCollectDialog(final int type, final String groupName, final Device collectedDevice) {
        String content = null;
        if (type == 0) {
            content = getString(R.string.is_cancel_all_collect);
        } else {
            content = getString(R.string.is_cancel_collect);
        }
        Dialog isCancelDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(content)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // After the cache is changed the groups are rebuilt in place, and
                                // notifyDataSetChanged keeps the list's expansion and scroll.
                                switch (type) {
                                    case 0:
                                        AlarmStateCache.getInstance(getApplicationContext()).removeAllCollect(groupName);
                                        break;
                                    case 1:
                                        AlarmStateCache.getInstance(getApplicationContext()).removeCollectedDevice(collectedDevice);
                                        break;
                                    default:
                                        break;
                                }
                                loadChannelData();
                                channelAdapter.notifyDataSetChanged();
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).create();
        // The no-title feature is requested before show, because a window feature must be set
        // before the dialog installs its content.
        isCancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        isCancelDialog.show();
    }

    @Override
    public void onChildUnselected(Device channelChild) {
        // Removes only the first element equal to the given device.
        selectedDevices.remove(channelChild);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        // Without extras the screen falls back to single mode, with every flag false and no
        // pre-selection.
        if (intent == null || intent.getExtras() == null) {
            choiceMode = ChoiceMode.SINGLE;
            return;
        }
        Bundle bundle = intent.getExtras();
        choiceMode = (ChoiceMode) bundle.getSerializable("choiceMode");
        fromPlayback = intent.getBooleanExtra("isFromPlayback", false);
        fromAlarm = intent.getBooleanExtra("isFromAlarm", false);
        checkZeroChannelAbility = intent.getBooleanExtra("checkZeroChannelAbility", false);
        // Alarm callers never load a pre-selection, so selectedDevMap stays null for them and tab
        // switches leave the selection empty.
        if (!fromAlarm) {
            selectedDevMap = (Map) intent.getSerializableExtra("selectDevs");
            loadSelectedDevices();
        }
        // A single-mode tap must start from an empty selection, whatever the map held.
        if (choiceMode == ChoiceMode.SINGLE) {
            this.selectedDevices.clear();
        }
    }

    /**
     * Refills only in multiple choice mode. Map keys must be Integer or toArray throws. Devices are
     * added in ascending key order, so keys {3, 1, 2} give the devices for 1, 2, 3.
     */
    private void loadSelectedDevices() {
        selectedDevices.clear();
        if (choiceMode == ChoiceMode.MULTIPLE) {
            if (selectedDevMap != null) {
                int count = selectedDevMap.keySet().size();
                Integer[] keys = new Integer[count];
                selectedDevMap.keySet().toArray(keys);
                Arrays.sort(keys);
                for (int i = 0; i < count; i++) {
                    Integer key = keys[i];
                    selectedDevices.add((Device) selectedDevMap.get(key));
                }
            }
        }
    }

    private void loadDevices() {
        DeviceRepository.getInstance().loadDevices(true, new LoadListenerImpl(SelectPlaybackChannelActivity.this) {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                // The load can finish after the user has left, so the rebuild is skipped once the
                // activity is finishing.
                if (!isFinishing()) {
                    notifyAdapterChanged();
                }
            }
        });
    }

    @Override
    public boolean selectDevice(Device channel) {
        // The limit is 4 when opened from playback and 64 otherwise. With 4 channels already
        // selected from playback, a fifth is refused with a toast showing "4".
        if (fromPlayback) {
            maxSelectCount = 4;
        } else {
            maxSelectCount = 64;
        }
        if(selectedDevices.size() >= maxSelectCount) {
            showToast(String.format(getString(R.string.max_32), Integer.toString(maxSelectCount)));
            return false;
        }else{
            // Every channel must share dwParentNodeId with the first selected one. A mismatch is
            // refused, and the toast names the first device by the text before the first space, so
            // "Cam1 Channel 2" shows "Cam1".
            if (selectedDevices.size() > 0) {
                Device firstSelect = (Device) selectedDevices.get(0);
                int firstParentId = firstSelect.getPlaynode().node.dwParentNodeId;
                int currentParentId = channel.getPlaynode().node.dwParentNodeId;
                if (currentParentId != firstParentId){
                    try {
                        String devName = firstSelect.getPlaynode().node.sNodeName.split(" ")[0];
                        String toastShow = String.format(getString(R.string.playback_prompt_only_same_device), devName);
                        showToast(toastShow);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            }
            // Returning true tells the caller that the channel was accepted into selectedDevices.
            selectedDevices.add(channel);
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume, so the panel background is white each time it returns to the
        // foreground.
        llParent.setBackgroundColor(Color.WHITE);
    }

    public void toPreview(View view) {
        int id = view.getId();
        // Only a view with the id to_preview returns the selection; any other view is ignored.
        if (id == R.id.to_preview) {
            finishWithResult(RESULT_OK_WITH_DATA);
        }
    }
}
