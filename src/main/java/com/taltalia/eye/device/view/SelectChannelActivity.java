/*
 * Shows channels in an expandable list, grouped either by device or by favorite folder, lets the
 * user pick one or several, and returns the picks to the caller in a result intent. initViews
 * reads the intent through parseIntent, loadData asks DeviceRepository for devices, and on success
 * rebuildChannelData builds the groups that the adapter displays. Each DeviceChild reports
 * selection changes back through selectDevice and onChildUnselected, which maintain selectDevices,
 * the only list that finishWithResult sends back. showType decides which grouping
 * rebuildChannelData hands to the adapter, so it must be set before a rebuild.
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
import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.entity.DeviceChild;
import com.taltalia.eye.publico.entity.DeviceGroup;
import com.taltalia.eye.publico.entity.DeviceItem;
import com.taltalia.eye.publico.entity.FavoriteFolder;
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
import repository.DeviceRepository;
import cache.AlarmStateCache;
import playback.device.PlaybackDeviceManager;
import contract.SelectChannelView;
import presenter.SelectChannelPresenter;
import model.ChannelModel;
import listener.DeviceChildListener;
import dispatch.EventDispatcher;
import event.OpenFragmentEvent;

public class SelectChannelActivity extends BaseActivity<SelectChannelPresenter> implements SelectChannelView,
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener,
        ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupClickListener,
        DeviceChildListener {

    private DeviceExpandableAdapter adapter;

    private LoadDeviceReceiver loadDeviceReceiver;

    /**
     * SINGLE finishes on the first tap. Any other value, including null when other extras exist
     * but this one is missing, is handled as multiple choice by initViews and onChildClick.
     */
    private ChoiceMode choiceMode;
    private boolean isFromPlayback;
    /**
     * When true, parseIntent skips the preselected channel map, so the list opens with nothing
     * selected.
     */
    private boolean isFromAlarm;

    /**
     * Time of the last limit toast in milliseconds, used by showMaxCountToast to allow at most one
     * toast per second.
     */
    private long lastToastTime;

    private DeviceItem currentDevice = null;
    private Device currentDeviceInfo = null;

    private boolean receiverRegistered = false;

    /**
     * Taken from DeviceRepository on each rebuild; it must be non-null by then because its size is
     * read.
     */
    private List devices = null;
    private List favoriteFolders;

    private List deviceGroups = new ArrayList();// 按照设备分组
    private List collectGroups = new ArrayList();// 按收藏夹分组
    private List selectDevices = new ArrayList();// 选中设备

    /**
     * Keys are expected to be Integer, because loadSelectedDevices copies them into an Integer
     * array and sorts them to fix the order.
     */
    private Map selectDevs;// 从上一个页面传递过来的选中状态的通道列表
    private List collections = null;

    // 只用来标记View显示的状态，与通道收藏状态无关
    private int showType = 0;
    /**
     * 0 shows the list icon and 1 the thumbnail icon; onViewClicked flips it and passes it to the
     * adapter.
     */
    private int showMode = 0;

    /**
     * Passed to PlaybackDeviceManager.listChannels for each device during a rebuild.
     */
    private boolean checkZeroChannelAbility = false;

    private AlertDialog dialog = null;
    /**
     * Starting value only: selectDevice overwrites it with 4 or 64 before every check, and the
     * toast text reports the latest value.
     */
    private int maxSelectCount = 32;

    @Override
    public void initViews(Bundle savedInstanceState) {
        // parseIntent must run first because every visibility below depends on choiceMode and
        // isFromPlayback. In single mode the confirm button stays hidden because a tap already
        // finishes the screen. In multiple mode opened from playback, back and confirm are shown
        // and the preview button is hidden; otherwise it is the reverse.
        parseIntent();
        if (choiceMode == ChoiceMode.SINGLE) {
            ivBack.setVisibility(isFromPlayback ? View.VISIBLE : View.INVISIBLE);
            ivConfirm.setVisibility(View.INVISIBLE);
            btToPreview.setVisibility(View.GONE);
        } else {
            ivBack.setVisibility(isFromPlayback ? View.VISIBLE : View.GONE);
            ivConfirm.setVisibility(isFromPlayback ? View.VISIBLE : View.GONE);
            btToPreview.setVisibility(isFromPlayback ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void initListeners() {
        // The adapter starts with the current choiceMode and showType; later filter changes go
        // through setChannelFilter instead of replacing the adapter.
        adapter = new DeviceExpandableAdapter(SelectChannelActivity.this, 20, choiceMode, showType);
        elvChannelList.setAdapter(adapter);
        elvChannelList.setOnChildClickListener(this);
        elvChannelList.setOnGroupClickListener(this);
        elvChannelList.setOnGroupCollapseListener(this);
        elvChannelList.setOnGroupExpandListener(this);
        elvChannelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int itemType = ExpandableListView.getPackedPositionType(id);
                if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD || itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    // The flat list position is converted to a packed position to recover the
                    // group and child indices. The child index is -1 on a group row, which selects
                    // the folder-removal branch below.
                    long packedPosition = ((ExpandableListView) parent).getExpandableListPosition(position);
                    int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
                    int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
                    // This acts only with collected channels, in the favorites view, on a valid group. A long
                    // press on a group row offers to remove the whole folder. A child long press
                    // is consumed and does nothing.
                    if (adapter.hasCollectedChannels() && groupPosition >= 0 && showType != 0) {
                        if (childPosition < 0) {// group删_收藏分组
                            TextView tvGroupName = view.findViewById(R.id.tv_item_device);
                            showCancelCollectDialog(0, tvGroupName.getText().toString(), null);
                        }
                        return true;
                    }
                }
                // Returning false leaves every other long press to the list's default handling.
                return false;
            }
        });

        rgOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // showType 0 is the per-device list and 1 the favorites list. Checking the current
                // value first avoids a rebuild when the selection does not actually change.
                switch (checkedId) {
                    case R.id.device_rb_option_channel_list:
                        // 只有从以前一个状态切换到另外一个状态才能进行切换
                        if (showType != 0) {
                            showType = 0;
                            adapter.setChannelFilter(showType);
                            // The view rebuilds with the selection made so far.
                            refreshAdapter();
                        }
                        break;
                    case R.id.device_rb_option_collect_channel:
                        if (showType != 1) {
                            showType = 1;
                            adapter.setChannelFilter(showType);
                            refreshAdapter();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.device_activity_select_channel;
    }

    @OnClick({R.id.device_iv_back, R.id.device_iv_add, R.id.device_iv_confirm, R.id.device_ll_show_mode, R.id.device_bt_to_preview})
    public void onViewClicked(View view) {
        // Add opens DeviceManageFragment through the event dispatcher and closes this screen,
        // setting RESULT_OK only when opened from playback; back closes without setting a result.
        // Preview and confirm both return code 200 with the current selection, unlike a
        // single-mode tap, which returns 201.
        switch (view.getId()) {
            case R.id.device_iv_add:
                EventDispatcher.getInstance().post(new OpenFragmentEvent("DeviceManageFragment"));
                if (isFromPlayback) {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case R.id.device_iv_back:
                finish();
                break;
            case R.id.device_ll_show_mode:
                // Toggles between 0 and 1 and swaps the icon before telling the adapter.
                if (showMode == 0) {
                    showMode = 1;
                    ivShowMode.setImageResource(R.drawable.device_btn_show_mode_thumbnail);
                } else {
                    showMode = 0;
                    ivShowMode.setImageResource(R.drawable.device_btn_show_mode_list);
                }
                adapter.updateDisplayMode(showMode);
                break;
            case R.id.device_bt_to_preview:
                finishWithResult(200);
                break;
            case R.id.device_iv_confirm:
                finishWithResult(200);
                break;
        }
    }

    /**
     * Resizes the window as a panel. On a tablet it spans the full width and three fifths of the
     * height at the bottom left, for example 1152 pixels high on a 1920-pixel screen. On a phone
     * it takes three fifths of the width and the full height at the top left, for example 648
     * pixels wide on a 1080-pixel screen. The cast needs the decor view's window layout
     * parameters, which is why this runs from onAttachedToWindow and again on configuration
     * changes.
     */
    private void adjustWindowSize() {
        View decorView = getWindow().getDecorView();
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) decorView.getLayoutParams();

        if (ScreenUtil.isTablet(this)) {// 平板则设置悬浮窗的大小
            layoutParams.gravity = Gravity.START | Gravity.BOTTOM;// 悬浮窗位置在最左下角
            layoutParams.x = 1;//xy坐标，单位是像素。
            layoutParams.y = 1;
            layoutParams.width = ScreenUtil.getScreenWidth(this);
            layoutParams.height = ScreenUtil.getScreenHeight(this) * 3 / 5;//高度为3/5的屏幕高度
        } else {// 手机则设置全屏高度
            layoutParams.x = 1;
            layoutParams.y = 1;
            layoutParams.gravity = Gravity.START | Gravity.TOP;// 悬浮窗位置在最左上角
            layoutParams.width = ScreenUtil.getScreenWidth(this) * 3 / 5;
            layoutParams.height = ScreenUtil.getScreenHeight(this);
        }
        getWindowManager().updateViewLayout(decorView, layoutParams);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        // Without extras the screen falls back to single choice, with every flag false and no
        // preselection.
        if (intent != null && intent.getExtras() != null) {
            choiceMode = (ChoiceMode) intent.getExtras().getSerializable("choiceMode");
            isFromPlayback = intent.getBooleanExtra("isFromPlayback", false);
            isFromAlarm = intent.getBooleanExtra("isFromAlarm", false);
            checkZeroChannelAbility = intent.getBooleanExtra("checkZeroChannelAbility", false);
            if (!isFromAlarm) {
                selectDevs = (Map) intent.getSerializableExtra("selectDevs");// 从上一个页面传递过来的选中状态的通道列表
                loadSelectedDevices();
            }
            // In single mode any preselected channels are dropped, so the tapped channel alone
            // decides the result.
            if (choiceMode == ChoiceMode.SINGLE) {
                selectDevices.clear();
            }
        } else {
            choiceMode = ChoiceMode.SINGLE;
        }
    }

    private void loadDevices() {
        DeviceRepository.getInstance().loadDevices(true, new LoadListenerImpl(this) {
            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                // The load may complete after the user has left, so the rebuild is skipped once
                // the activity is finishing. Only a successful load triggers a rebuild here.
                if (!SelectChannelActivity.this.isFinishing()) {
                    refreshList();
                }
            }
        });
    }

    private void loadSelectedDevices() {
        // In multiple mode, copies the passed map into selectDevices in ascending key order; for
        // example, keys 5, 1 and 3 give the devices stored under 1, 3 and 5, in that order. A
        // non-Integer key fails when it is copied into the Integer array.
        selectDevices.clear();
        // 从上一个页面传递过来的选中状态的通道列表
        if ((choiceMode == ChoiceMode.MULTIPLE) && (selectDevs != null)) {
            Integer[] array = new Integer[selectDevs.keySet().size()];
            selectDevs.keySet().toArray(array);
            Arrays.sort(array);
            for (int i = 0; i < array.length; i++) {
                Integer key = array[i];
                selectDevices.add((Device) selectDevs.get(key));
            }
        }
    }

    @Override
    public void loadData() {
        // This only starts the repository request; the list is built in its success callback.
        loadDevices();
    }

    /**
     * When a broadcast arrives, rebuilds the list through refreshAdapter of the activity held in
     * its field.
     */
    public class LoadDeviceReceiver extends BroadcastReceiver {
        SelectChannelActivity activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("BroadcastReceiver onReceive");
            activity.refreshAdapter();
        }

    }

    /**
     * Rebuilds the groups and sets the adapter on the list again; the filter switch uses this
     * path.
     */
    public void refreshAdapter() {
        rebuildChannelData();
        elvChannelList.setAdapter(adapter);
    }

    /**
     * Rebuilds the groups and only notifies the existing adapter; the load callback uses this
     * path.
     */
    public void refreshList() {
        rebuildChannelData();
        adapter.notifyDataSetChanged();
    }

    public void rebuildChannelData() {
        // Rebuilds both groupings from the repository and from the alarm-state cache for the
        // current user. devices, favoriteFolders and collections must all be non-null, because
        // their sizes are read.
        devices = DeviceRepository.deviceList;
        favoriteFolders = AlarmStateCache.getInstance(getApplicationContext()).getFavoriteFolders();
        collections = AlarmStateCache.getInstance(getApplicationContext()).getCollectedDevices(
                UserSettings.getInstance().getUserId());

        ArrayList<DeviceChild> selectCollects = new ArrayList<>();

        // 设备列表界面处理
        deviceGroups.clear();
        for (int j = 0; j < devices.size(); ++j) {
            //得到Item对象
            Device device = (Device) devices.get(j);
            //创建组对象
            DeviceGroup group = new DeviceGroup(device, device.getDevicename());
            List devs = PlaybackDeviceManager.getInstance().listChannels(device, checkZeroChannelAbility);
            // A device whose channel list is null gets no group at all, even in the device view.
            if (devs == null) {
                Logger.debug(device.getDevicename() + " ChildList=null");
                continue;
            }

            Logger.debug(device.getDevicename() + " ChildList.size="
                    + devs.size());

            for (int i = 0; i < devs.size(); ++i) {
                Device dev = (Device) devs.get(i);
                // Each channel gets one DeviceChild, shared by its device group and, if collected,
                // its favorite group, so both groupings refer to the same selection state.
                // setGroup is later repointed at the favorite group.
                DeviceChild deviceChild = new DeviceChild(dev);
                deviceChild.setListener(this);

                if (collections.contains(dev)) {
                    selectCollects.add(deviceChild);
                }

                // Channels already in selectDevices start selected, and the group's selected count
                // rises to match.
                if (selectDevices.contains(dev)) {
                    deviceChild.setSelected(true, false);
                    group.incrementSelected();
                }

                deviceChild.setGroup(group);
                group.addChild(deviceChild);
            }

            // Device groups are kept only for the device view. In the favorites view deviceGroups
            // stays empty until the favorite groups are prepended.
            if (showType == 0) {
                deviceGroups.add(group);
            }

        }

        // 收藏界面处理
        collectGroups.clear();
        // folderList holds the folder names in the same order as collectGroups, so an index found
        // by name in one is the group index in the other.
        List<String> folderList = new ArrayList<>();

        for (int fIndex = 0; fIndex < favoriteFolders.size(); fIndex++) {
            FavoriteFolder favoriteFolder = (FavoriteFolder) favoriteFolders.get(fIndex);
            String folderName = favoriteFolder.getName();
            String userId = UserSettings.getInstance().getUserId();
            List<Device> folderDevices = AlarmStateCache.getInstance(getApplicationContext()).getFolderDevices(userId, folderName);

            // A folder with no stored devices gets no group. For example, folder A with two
            // devices and folder B with none give collectGroups [A] and folderList [A].
            if (!folderDevices.isEmpty()) {
                DeviceGroup group = new DeviceGroup(null, folderName);
                collectGroups.add(group);
                folderList.add(favoriteFolder.getName());
            }
        }

        // selectCollects holds only collected channels that appear under some loaded device, so a
        // collected channel that is no longer listed is not shown.
        if (collections.size() > 0) {
            //循环设置每个孩子的属于哪一个组
            for (DeviceChild deviceChild : selectCollects) {
                for (Device dev : (List<Device>) collections) {
                    if (deviceChild.getDevice().equals(dev)) {
                        // A collected channel whose folder has no group, such as one filed under B
                        // above, is left out. An entry listed twice in collections is added twice.
                        int groupIndex = folderList.indexOf(dev.getFolderName());
                        if (groupIndex >= 0) {
                            DeviceGroup group = (DeviceGroup) collectGroups.get(groupIndex);
                            deviceChild.setGroup(group);
                            if (deviceChild.isSelected()) {
                                group.incrementSelected();
                            }
                            group.addChild(deviceChild);
                        }
                    }
                }
            }

            // In the favorites view, empty folder groups are dropped and the rest are placed first
            // in deviceGroups, which holds nothing else at this point. The name-to-index mapping
            // is no longer needed by then.
            if (showType == 1) {
                for (Iterator<DeviceGroup> iterator = collectGroups.iterator(); iterator.hasNext(); ) {
                    DeviceGroup dg = iterator.next();
                    if (dg == null || dg.getChildCount() <= 0) {
                        Logger.info("删去通道个数为0的group");
                        iterator.remove();
                    }
                }
                deviceGroups.addAll(0, collectGroups);
            }
            adapter.setCollections(selectCollects, collectGroups);
        } else {
            adapter.setCollections(selectCollects, collectGroups);
        }

        // The adapter always receives deviceGroups, which holds device groups or favorite groups
        // depending on showType.
        adapter.setGroups(deviceGroups);
    }

    public void showMaxCountToast() {
        // Shows the limit toast at most once per second. Taps at 0, 600 and 1200 ms show it at 0
        // and 1200 only, because 600 is within 1000 ms of the last toast shown.
        long currentMS = System.currentTimeMillis();
        if ((currentMS - lastToastTime) <= 1000) {
            return;
        } else {
            lastToastTime = currentMS;
        }

        // 最多可选
        ToastUtils.show(String.format(getString(R.string.max_32), Integer.toString(maxSelectCount)));

    }

    public void showCancelCollectDialog(final int type, final String name, final Device dev) {
        // Type 0 removes the whole favorite folder named by name; type 1 removes the single
        // collected device dev. Confirming rebuilds the groups and notifies the adapter so the
        // removed entries disappear, while cancel only closes the dialog.
        String message = (type == 0) ? getString(R.string.is_cancel_all_collect)
                : getString(R.string.is_cancel_collect);
        Dialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (type) {
                            case 0:
                                AlarmStateCache.getInstance(getApplicationContext()).removeGroup(name);
                                break;
                            case 1:
                                AlarmStateCache.getInstance(getApplicationContext()).removeCollected(dev);
                                break;
                        }
                        rebuildChannelData();
                        adapter.notifyDataSetChanged();
                    }

                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                }).create();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * 判断是否已满足选中最大个数
     *
     * @return true 未满 false 已满
     */
    @Override
    public boolean selectDevice(Device dev) {
        // The limit is recomputed on every call: 4 when opened from playback and 64 otherwise.
        // Once selectDevices holds that many, for example four channels from playback, the next
        // one is refused and the toast is shown. Duplicates are not checked, and a preselection
        // already at or above the limit blocks every further pick.
        if (isFromPlayback) {
            maxSelectCount = 4;
        } else {
            maxSelectCount = 64;
        }

        if (selectDevices.size() >= maxSelectCount) {
            showMaxCountToast();
            return false;
        } else {
            selectDevices.add(dev);
            return true;
        }
    }

    @Override
    public void onChildUnselected(Device dev) {
        // Removes only the first equal entry from selectDevices.
        selectDevices.remove(dev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The flag guards against unregistering a receiver that was never registered, which
        // Android rejects with an exception.
        if (receiverRegistered) {
            unregisterReceiver(loadDeviceReceiver);
            receiverRegistered = false;
        }

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        // Single mode calls select on the tapped child and closes at once with code 201, returning
        // whatever selectDevices holds. Multiple mode toggles the child, with the child index
        // passed first. Returning false leaves the click unconsumed.
        if (choiceMode == ChoiceMode.SINGLE) {
            //如果是单选模式则选中后退出
            DeviceChild child = adapter.getChild(groupPosition, childPosition);
            child.select();
            finishWithResult(201);
        } else {
            //多选模式下切换该通道的选中状态
            adapter.toggleChildSelection(childPosition, groupPosition);
        }
        return false;
    }

    private void finishWithResult(int result) {
        Logger.debug("selectedDevices.size=" + selectDevices.size());

        // The selection travels under the key selectedDevices. The cast relies on selectDevices
        // being the ArrayList created at construction, which is Serializable.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedDevices", (Serializable) selectDevices);
        intent.putExtras(bundle);
        setResult(result, intent);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen width and height swap on rotation, so the panel size is recomputed.
        adjustWindowSize();
    }

    @Override
    public void onGroupCollapse(int groupPosition) {

    }

    /**
     * Returning false keeps the list's default expand and collapse behaviour on group taps.
     */
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return false;
    }

    public void onGroupExpand(int groupPosition) {
        int groupCount = adapter.getGroupCount();

        // Collapses every other expanded group so at most one stays open; for example, expanding
        // group 5 while group 2 is open collapses group 2.
        for (int i = 0; i < groupCount; i++) {
            if (groupPosition == i) {
                continue;
            }
            if (elvChannelList.isGroupExpanded(i)) {
                elvChannelList.collapseGroup(i);
            }
        }
    }

    public void toPreview(View view) {
        int id = view.getId();
        // Only the to_preview view finishes, with code 200; any other view is ignored.
        switch (id) {
            case R.id.to_preview:
                finishWithResult(200);
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The parent layout is set to white on every resume.
        llParent.setBackgroundColor(Color.WHITE);
    }

    @Override
    public SelectChannelPresenter createPresenter() {
        return new SelectChannelPresenter(new ChannelModel(), this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The decor view carries window layout parameters once attached, so resizing starts here.
        adjustWindowSize();
    }

    /**
     * These fields are filled and cleared by SelectChannelActivity_ViewBinding and are null after
     * its unbind.
     */
    @BindView(R.id.device_iv_back)
    ImageView ivBack;
    @BindView(R.id.device_iv_add)
    ImageView ivAdd;
    @BindView(R.id.device_iv_confirm)
    ImageView ivConfirm;
    @BindView(R.id.device_rb_option_channel_list)
    RadioButton rbOptionDevice;
    @BindView(R.id.device_rb_option_collect_channel)
    RadioButton rbOptionCollectChannel;
    @BindView(R.id.device_iv_show_mode)
    ImageView ivShowMode;
    @BindView(R.id.device_elv_channel_list)
    ExpandableListView elvChannelList;
    @BindView(R.id.device_bt_to_preview)
    Button btToPreview;
    @BindView(R.id.device_ll_select_channel_parent)
    LinearLayout llParent;
    @BindView(R.id.device_rg_option)
    RadioGroup rgOption;

}
