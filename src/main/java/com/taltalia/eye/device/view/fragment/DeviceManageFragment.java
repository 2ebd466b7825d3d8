/*
 * Shows the user's devices in a drag-sortable list inside a pull-to-refresh view, backed by the
 * static devices list that other code also reads. A pull or auto refresh asks DeviceRepository for
 * devices and refills that list in place. Tapping a row opens AddDeviceActivity for that device. A
 * long press asks for confirmation, deletes the device through PlaybackDeviceManager and then
 * removes its local files. Dragging reorders the adapter and the saved order. Results for request
 * code 100 can open a multi-channel preview. Bus events replace entries by device id. The flags
 * initialRefresh and returnedFromDeviceActivity let onResume skip a reload that would be
 * redundant.
 */
package com.taltalia.eye.device.view.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.hjq.toast.ToastUtils;
import com.velvelix.mvpart.util.ClickUtils;
import com.velvelix.mvpart.util.FileUtils;
import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.device.view.AddDeviceActivity;
import com.taltalia.eye.device.view.SearchOnlineDevActivity;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.preview.view.fragment.PreviewFragment;
import com.taltalia.eye.publico.base.TitlebarBaseFragment;
import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.widget.XRefreshView.XRefreshView;
import com.taltalia.eye.publico.widget.dslv.DragSortListView;
import com.ramona0.eye.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.devicelist.DeviceListAdapter;
import event.DeviceUpdateEvent;
import exception.DeviceException;
import playback.device.PlaybackDeviceManager;
import mvp.BaseView;
import org.greenrobot.eventbus.ThreadMode;
import presenter.DeviceManagePresenter;
import repository.DeviceRepository;
import org.greenrobot.eventbus.Subscribe;
import state.AppState;

/**
 * @Description:设备管理
 */

public class DeviceManageFragment extends TitlebarBaseFragment<DeviceManagePresenter> implements BaseView, AdapterView.OnItemClickListener, View.OnClickListener, MainActivity.OnContentShowCompletedListener {

    /**
     * Shared across instances and readers. The adapter is built over this list, and loadDeviceList
     * clears and refills it rather than replacing it, so every holder keeps seeing the same
     * object.
     */
    public static List devices = new ArrayList();
    /**
     * Snapshot of the names in devices, rebuilt just before each AddDeviceActivity or
     * SearchOnlineDevActivity launch so it matches the list at that moment.
     */
    public static List deviceNames = new ArrayList();
    private DragSortListView deviceListView;
    private DeviceListAdapter deviceAdapter;
    private LinearLayout manualAddLayout, onlineDevLayout;
    private Dialog addDeviceDialog;
    private XRefreshView refreshView;


    /**
     * 1.获取设备名称，
     * 2.启动在线设备搜索界面
     */
    private void startSearchOnlineDevice() {
        deviceNames = getDeviceNames();
        Intent intent = new Intent(getHostActivity(), SearchOnlineDevActivity.class);
        // Request code 100 is the only one onActivityResult handles.
        startActivityForResult(intent, 100);
    }


    private void startAddDevice() {
        deviceNames = getDeviceNames();
        Intent intent = new Intent(getHostActivity(), AddDeviceActivity.class);
        startActivityForResult(intent, 100);
    }

    /**
     * 删除掉文件和设备列表相关缓存文件
     */
    public static void deleteLocalDeviceFiles(Device device, Context context) {
        File imgDir = new File(FileUtils.getStoragePath(context));

        deleteFilesRecursively(imgDir, device);
    }

    /**
     * Walks the storage tree. Plain files are deleted at every visited level. A subdirectory is
     * entered only when its name is the device name or a channel folder "<device name> <n>", so
     * "cam1 2" matches device "cam1" but "cam1 x 2" does not. After its contents are handled, a
     * directory removes itself unless it is named "thumbnail". File.delete fails on a non-empty
     * directory, so directories still holding other devices' folders stay.
     */
    private static void deleteFilesRecursively(File file, Device device) {
        if (!file.exists()) {

            return;
        }

        if (file.isFile()) {

            file.delete();
        } else {

            for (File subFile : file.listFiles()) {
                if (subFile.isDirectory()) {
                    String dirName = subFile.getName();
                    // Pattern.quote makes the device name literal and matches() must cover the
                    // whole name, so device "a.b" matches "a.b 3" but not "axb 3" or "a.b 3x".
                    if (dirName.equals(device.getDevicename()) || dirName.matches(Pattern.quote(device.getDevicename()) + " \\d+")) {
                        deleteFilesRecursively(subFile, device);
                    }
                } else {
                    deleteFilesRecursively(subFile, device);
                }
            }
            if (!file.getName().equals("thumbnail")) {
                file.delete();
            }
        }
    }


    public static List getDeviceNames() {
        // Returns a fresh list in the order of devices; duplicate names are kept.
        List deviceNames = new ArrayList<String>();
        for (Object o : devices) {
            Device device = (Device) o;
            deviceNames.add(device.getDevicename());
        }
        return deviceNames;
    }

    private void initListViews() {
        deviceListView = rootView.findViewById(R.id.devlist);
        refreshView = rootView.findViewById(R.id.xrefreshview);
        refreshView.setXRefreshViewListener(new XRefreshView.OnXRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull always forces a reload from the repository.
                loadDeviceList(true);
            }
        });
        refreshView.setAutoRefresh(true);
        // The auto refresh already loads the list, so this flag makes the first onResume skip its
        // own startRefresh; without it the list would load twice.
        initialRefresh = true;
    }

    /**
     * While a row is dragged, pull-to-refresh is off so the vertical drag gesture is not taken as
     * a pull; it is turned back on when the drag ends.
     */
    private DragSortListView.DragSortListener dragListener = new DragSortListView.DragSortListener() {
        @Override
        public void onDragStart() {
            Logger.log("dslv", "禁用下拉刷新");
            refreshView.setPullRefreshEnable(false);
        }

        @Override
        public void onDragEnd() {
            Logger.log("dslv", "恢复下拉刷新");
            refreshView.setPullRefreshEnable(true);
        }

        @Override
        public void onDrop(int from, int to) {
            //from 源， to 目标推拽位置
            //1.判断是否相同，2,进行更新操作
            if (from != to) {
                // The item is read before removal because removing it shifts every later position
                // down by one.
                Device item = (Device) deviceAdapter.getItem(from);
                deviceAdapter.removeDevice(from);
                deviceAdapter.insertDevice(item, to);
                // The saved order is updated first, then saveDeviceOrder is applied to the current
                // devices. When it returns a list, both repository lists are replaced by it so
                // they agree with the new order.
                PlaybackDeviceManager.getInstance().updateSavedOrder(1, from, to);
                List list = PlaybackDeviceManager.getInstance().saveDeviceOrder(devices);
                if (list != null) {
                    DeviceRepository.deviceList.clear();
                    DeviceRepository.deviceListCopy.clear();
                    DeviceRepository.deviceList.addAll(list);
                    DeviceRepository.deviceListCopy.addAll(list);
                }

            }

        }
    };

    /**
     * 弹出添加设备对话框
     */

    private void showAddDeviceDialog() {
        // Inflated with no parent; the dialog's content view supplies the layout.
        LinearLayout deviceDialog = (LinearLayout) getInflater().inflate(R.layout.add_device_dialog, null);
        manualAddLayout = deviceDialog.findViewById(R.id.ll_manual_add);
        manualAddLayout.setOnClickListener(this);
        onlineDevLayout = deviceDialog.findViewById(R.id.ll_online_dev);
        onlineDevLayout.setOnClickListener(this);
        addDeviceDialog = new Dialog(getHostActivity(), R.style.CustomDialogTheme);
        addDeviceDialog.setContentView(deviceDialog);
        Window deviceDialogWindow = addDeviceDialog.getWindow();
        Display d = getHostActivity().getWindowManager().getDefaultDisplay();
        // Position and size are fractions of the display. For a 1080x1920 display: x = 1080*21/100
        // = 226, y = 1920*(-30)/100 = -576, width = 594, height = 1920/6 = 320.
        int width = d.getWidth();
        int height = d.getHeight();

        WindowManager.LayoutParams lp = deviceDialogWindow.getAttributes();
        lp.x = width * 21 / 100;
        lp.y = height * (-30) / 100;
        lp.width = width * 55 / 100;
        lp.height = height / 6;
        deviceDialogWindow.setAttributes(lp);
        addDeviceDialog.show();
    }

    private MainActivity mainActivity;

    private void openPreview(Device device) {
        // Cast lazily, because this can be reached from onActivityResult.
        if (mainActivity == null) {
            mainActivity = (MainActivity) getHostActivity();
        }

        ArrayList<Device> subDevices = null;
        try {
            subDevices = PlaybackDeviceManager.getInstance().getChildDevices(device, null, null, new LoadListenerImpl());
        } catch (DeviceException e) {
            e.printStackTrace();
        }
        // At most 64 channels are previewed. With 80 children, the first 64 are kept in their
        // original order and a toast tells the user about the limit.
        if (subDevices.size() > 64) {

            ArrayList<Device> subDeviceTmps = new ArrayList<>();
            for (int i = 0; i < 64; ++i) {
                subDeviceTmps.add(subDevices.get(i));
            }
            subDevices = subDeviceTmps;
            Toast.makeText(getHostActivity(),getString(R.string.max_preview_channel_num),Toast.LENGTH_SHORT).show();

        }
        for (Device deviceVideo : subDevices) {
            //填充设备序列号
            int linkType = device.linktype;
            if (linkType == 0) {
                deviceVideo.setLinkType(linkType);
                deviceVideo.setSerial(device.serial);
                deviceVideo.setUsername(device.username);
                deviceVideo.setPwd(device.pwd);
            } else if (linkType == 1) {
                deviceVideo.setLinkType(linkType);
                deviceVideo.setIpAddress(device.address);
                deviceVideo.setPort(device.port);
                deviceVideo.setUsername(device.username);
                deviceVideo.setPwd(device.pwd);
            }
            //填充视频流信息
            PlaybackDeviceManager.getInstance().fillStreamInfo(deviceVideo);
        }
        Fragment previewFragment = new PreviewFragment();
        Bundle bundle = new Bundle();
        // The preview receives the (possibly trimmed) channel list under the key "devicelist".
        bundle.putSerializable("devicelist", subDevices);
        previewFragment.setArguments(bundle);
        // Set before the switch so that the preview starts in multi-playback mode.
        AppState.isMultiPlayback = true;
        mainActivity.switchFragment(previewFragment);

    }

    @Override
    public boolean isEventBusEnabled() {
        // Registers this fragment on the event bus so onDeviceUpdateEvent receives
        // DeviceUpdateEvent posts.
        return true;
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_devmanagement;
    }

    @Override
    public void initTitleBar(Bundle bundle) {
        setTitleAndLeftButton(getString(R.string.devmmanager_menu), R.drawable.selector_title_menu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getHostActivity() instanceof MainActivity) {
                    ((MainActivity) getHostActivity()).toggleMenu();
                }
            }
        });
        setRightButton(R.drawable.selector_add_dev, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDeviceDialog();
            }
        });
    }

    @Override
    public void initData() {

    }


    protected void confirmDeleteDevice(final int position, final Context ctx) {
        // The device is taken at long-click time, so a reload before the confirmation or before
        // the delete succeeds cannot put another device in its place.
        final Device device = (Device) devices.get(position);
        new AlertDialog.Builder(getHostActivity())
                .setTitle(getString(R.string.resure_delete))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        PlaybackDeviceManager.getInstance().deleteDevice(device, ctx, new LoadListenerImpl(ctx) {
                            @Override
                            public void onFailure(Object o) {
                                super.onFailure(o);
                                ToastUtils.show(getString(R.string.delete_failed));
                            }

                            @Override
                            public void onSuccess(Object o) {
                                super.onSuccess(o);
                                //设备删除后，移除设备列表中的设备，更新界面
                                ToastUtils.show(getString(R.string.delete_succeed));
                                deleteLocalDeviceFiles(device, getHostActivity());
                                // The device is removed by object rather than by index, so
                                // reordering or reloading while the request runs does not remove
                                // the wrong row.
                                devices.remove(device);
                                deviceAdapter.setDevices(devices);
                                deviceAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null).create().show();
    }

    /**
     * Set by initListViews when auto refresh starts; cleared at the end of every onResume.
     */
    private boolean initialRefresh = false;
    /**
     * Set when a result with code 100 arrives. onActivityResult runs before onResume, so the
     * following onResume sees it and skips the reload.
     */
    private boolean returnedFromDeviceActivity = false;

    @Override
    public void initViews(Bundle savedInstanceState) {
        mainActivity = (MainActivity) getHostActivity();
        initListViews();
        // initListViews must run first, because later steps use deviceListView and the refresh
        // view it looks up.
        mainActivity.setOnContentShowCompletedListener(this);

        //初始化适配器
        deviceAdapter = new DeviceListAdapter(devices, getHostActivity());

        deviceListView.setDropListener(dragListener);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(this);

        deviceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDeleteDevice(position, getHostActivity());
                // Returning true consumes the long press, so onItemClick does not also fire for
                // the same touch.
                return true;
            }
        });
    }

    public DeviceManagePresenter createPresenter() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment does no refresh work; onHiddenChanged calls this again when it is
        // shown.
        if (isHidden()) {
            return;
        }
        // The reload happens only when neither flag is set. On the first resume the auto refresh
        // is already running. After a result with code 100 the list is left as it is. After any
        // other return, for example the user backing out, the list is reloaded.
        if (!initialRefresh && !returnedFromDeviceActivity) {
            deviceAdapter.setDevices(devices);
            deviceAdapter.notifyDataSetChanged();
            refreshView.startRefresh();
        }

        returnedFromDeviceActivity = false;
        initialRefresh = false;
        // Pull refresh is re-enabled on every visible resume, even if a drag disabled it.
        refreshView.setPullRefreshEnable(true);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 with data is handled, and only result code 100. Other result codes
        // leave returnedFromDeviceActivity false, so onResume reloads the list.
        if (requestCode == 100 && data != null) {
            switch (resultCode) {
                case 100:
                    returnedFromDeviceActivity = true;
                    boolean previewFlag = data.getBooleanExtra("preview", false);
                    Device device = (Device) data.getSerializableExtra("device");
                    // The preview opens only when the activity sets "preview" to true; otherwise
                    // the result just suppresses the reload.
                    if (previewFlag) {
                        openPreview(device);
                    }

                    break;
            }
        }
    }

    /**
     * 设备列表点击判断
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rapid repeated taps are dropped so the edit screen is not launched twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        //跳转界面填充重要参数
        Intent i = new Intent(getHostActivity(), AddDeviceActivity.class);
        // Position indexes devices directly, which relies on the adapter rows following that list.
        Device clickDev = (Device) devices.get(position);
        deviceNames = getDeviceNames();
        i.putExtra("device", clickDev);
        startActivityForResult(i, 100);
    }

    /**
     * 接收设备更新通知，替换列表中的对应设备
     *
     * @param updateEvent 设备更新事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceUpdateEvent(DeviceUpdateEvent updateEvent) {
        if (updateEvent == null || updateEvent.getDevice() == null) {
            return;
        }
        Device updateDev = updateEvent.getDevice();
        int position = -1;
        String deviceId = updateDev.getDeviceId();
        // Matching is by device id, so an update without an id cannot be placed and is ignored.
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        // Linear search; the first device with an equal id is replaced.
        for (int i = 0; i < devices.size(); i++) {
            Device device = (Device) devices.get(i);
            if (deviceId.equals(device.getDeviceId())) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            //沿用列表中原设备的状态
            updateDev.setDevState(((Device) devices.get(position)).getDevState());
            devices.set(position, updateDev);
            // A sticky event can arrive on registration, before initViews makes the adapter.
            if (deviceAdapter != null) {
                deviceAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Debounced per view id, so a fast tap on one option does not block the other.
        if (ClickUtils.isFastClick(view.getId())) {
            return;
        }

        // Compared by identity with the layouts from the most recently shown dialog; each option
        // dismisses the dialog after launching its screen.
        if (view == manualAddLayout) {
            startAddDevice();
            addDeviceDialog.dismiss();
        } else if (view == onlineDevLayout) {
            startSearchOnlineDevice();
            addDeviceDialog.dismiss();
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Hiding and showing with show/hide does not trigger lifecycle callbacks, so they are
            // forwarded to onPause and onResume to run the same logic.
            onPause();
        } else {
            onResume();
        }
    }

    public void loadDeviceList(boolean forceUpdate) {
        // The forceUpdate flag is passed straight to the repository; a pull refresh always passes
        // true.
        DeviceRepository.getInstance().loadDevices(forceUpdate, new LoadListenerImpl() {

            @Override
            public void onFailure(Object o) {
                super.onFailure(o);
                Logger.log("Device List Load Failed!");
                // The spinner is stopped on failure as well; the current list is left unchanged.
                refreshView.stopRefresh();
            }

            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                List devlist = (List) object;
                // The list is refilled in place so the adapter and other readers of the static
                // list see the new contents.
                devices.clear();
                devices.addAll(devlist);
                deviceAdapter.setDevices(devices);
                deviceAdapter.notifyDataSetChanged();
                refreshView.stopRefresh();
            }
        });


    }
}
