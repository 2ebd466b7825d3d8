/*
 * Lets the user enter a new camera device, view a stored one and edit it, moving between the three
 * Mode values. EDIT submits an add, READONLY disables the form, and the save button in READONLY
 * switches to MODIFY, whose save rewrites the device. An add validates the form and opens a trial
 * session on a worker thread to learn a code and a flag value. It then posts them to uiHandler,
 * whose addDevice registers the device and reloads the list. A modify runs saveModifiedDevice and
 * an Rx chain into SubscribeObserver and ModifyLoadListener, which post back to uiHandler to
 * reconcile the channel count before the list is refreshed. The static
 * DeviceManageFragment.deviceNames list is checked for name clashes and updated after adds and
 * renames, and progress goes to the Handler created in submitDevice.
 */
package com.taltalia.eye.device.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.Player.web.websocket.Header;
import com.velvelix.mvpart.util.AndPermissionUtils;
import com.velvelix.mvpart.util.Logger;
import com.velvelix.mvpart.util.NetworkUtils;
import com.velvelix.mvpart.util.ClickUtils;
import com.taltalia.eye.App;
import com.taltalia.eye.device.view.fragment.DeviceManageFragment;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;
import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.ramona0.eye.R;

import app.devicelist.DevicePickerAdapter;
import app.preview.state.LanguageUtils;
import app.preview.state.HandlerMessages;
import app.preview.state.TextInputUtils;

import config.DeviceDefaults;
import cache.PlaybackCache;

import cache.AlarmStateCache;

import event.DeviceUpdateEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import handler.CallbackHandler;

import mvp.BaseView;

import repository.DeviceRepository;

import executor.TaskExecutors;

import playback.device.PlaybackDeviceManager;

import dispatch.EventDispatcher;

import session.PlayerSession;

import presenter.AddDevicePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 功能：实现设备添加操作的界面
 */
public class AddDeviceActivity extends TitlebarBaseActivity<AddDevicePresenter> implements BaseView, View.OnClickListener {
    /**
     * 设备类型
     */
    private TextView etDevType;
    /**
     * 通道总数
     */
    EditText etChannel;
    /**
     * 表单样式（实时预览）
     */
    private TextView etRealPreview;
    /**
     * 表单样式（回放）
     */
    private TextView etPlayback;
    /**
     * 设备类型标签
     */
    private TextView tvDevType;
    /**
     * Server
     */
    private TextView tvServer;
    /**
     * ServerPort
     */
    private TextView tvServerPort;
    /**
     * Serial
     */
    private TextView tvSerial;
    /**
     * 设备名称
     */
    private EditText etName;
    /**
     * 服务地址
     */
    private EditText etServer;
    /**
     * 服务端口
     */
    private EditText etServerPort;
    /**
     * 序列号
     */
    private EditText etSerial;
    /**
     * 用户名
     */
    private EditText etUsername;
    /**
     * 连接密码
     */
    private EditText etPassword;
    /**
     * 监控设备的类型
     */
    private String[] devTypeItems;
    /**
     * 可视对话框
     */
    private Dialog dialog;

    /**
     * 实时预览格式
     */
    private String[] realPreviewItems;
    /**
     * 回放格式
     */
    private String[] playbackItems;
    /**
     * 通道数
     */
    private String[] channelNumItems;
    /**
     * 当前弹出选择对话框所对应的控件
     */
    private TextView currentView;

    /**
     * 设备类型的选择对话框中选中的设备类型
     */
    private int selectedType = 0;
    private int selectedPlayback = 2;
    /**
     * 预览与回放格式的组合值 (streamAll)
     */
    private int selectedReal = 2;
    /**
     * 实时预览对话框中选中的选项
     */
    private int selectedRealNo = 1;
    /**
     * 选择的回放模式
     */
    private int selectedPlaybackNo = 1;

    private boolean hasChanged = false;

    private ScrollView scrollView;

    /**
     * 设置当前的操作模式
     */
    private Mode mode = Mode.EDIT;

    private List deviceList = new ArrayList();

    /**
     * Preview button, made visible by loadDeviceDetails and by READONLY and hidden in EDIT and
     * MODIFY; a click hands the held device back to the caller through returnPreviewResult.
     */
    private Button btnPreview;

    /**
     * Name as last loaded or saved; saveModifiedDevice skips the duplicate-name check while the
     * input still equals it, and replaceDeviceName swaps this entry in the shared name list after
     * a rename.
     */
    private String originalName;

    /**
     * Device being shown or edited, package-private because SubscribeObserver registers it; it is
     * replaced from the "device" or "selectDev" extras, by fillStreamInfo, and by the list reload
     * after each add or modify.
     */
    Device device;

    /**
     * Position of the serial entry in devTypeItems and the matching selectedType value;
     * DOMAIN_TYPE below is the IP/domain entry, and setupChoiceList and showTypeLayout compare
     * against both.
     */
    private int SERIAL_TYPE = 0;

    private int DOMAIN_TYPE = 1;

    /**
     * 根据查询结果添加设备 (type 0:序列号, 1:IP/域名)
     */
    private void addDevice(Message msg, int type) {
        // arg1 is the session code and arg2 the value read by checkFlagBits, both 0 when no
        // session could be opened; obj is the progress Handler created in submitDevice.
        int code = msg.arg1;
        int zeroChannel = msg.arg2;
        Handler handler = (Handler) msg.obj;
        // This runs on the main thread because uiHandler delivers the message there, so the form
        // fields are read here rather than in the worker.
        String deviceName = getDeviceNameInput();
        String username = getInputText(etUsername);
        String pwd = (getInputText(etPassword));
        String channel = (getInputText(etChannel));

        // A positive session code replaces the typed channel count: code 8 with "4" in the field
        // builds the device with 8 channels, and the field is overwritten to show 8 below.
        if (code > 0){
            channel = String.valueOf(code);
        }

        // Packs the two picker indices as real*2 + playback: real 1 with playback 1 gives 3, real
        // 2 with playback 0 gives 4; a pair outside 0–2 by 0–1 leaves 0. refreshSelectedType and
        // returnPreviewResult decode the same table.
        int streamAll = 0;
        if (selectedRealNo == 0 && selectedPlaybackNo == 0) {
            streamAll = 0;
        } else if (selectedRealNo == 0 && selectedPlaybackNo == 1) {
            streamAll = 1;
        } else if (selectedRealNo == 1 && selectedPlaybackNo == 0) {
            streamAll = 2;
        } else if (selectedRealNo == 1 && selectedPlaybackNo == 1) {
            streamAll = 3;
        } else if (selectedRealNo == 2 && selectedPlaybackNo == 0) {
            streamAll = 4;
        } else if (selectedRealNo == 2 && selectedPlaybackNo == 1) {
            streamAll = 5;
        }

        etChannel.setText(channel);

        Device device = null;

        // Type 0 builds a serial-number device; any other type builds an address/port device, and
        // a port that does not parse ends the method before anything is added.
        if (type == 0){
            String serial = (getInputText(etSerial).trim());

            device = new Device(false, null, deviceName, serial, Integer.parseInt(channel), username, pwd, streamAll);
        }else{

            String address = (getInputText(etServer));
            String port = (getInputText(etServerPort));

            int iPort;
            try {
                iPort = Integer.parseInt(port);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            device = new Device(false, null, deviceName,  address, iPort, 1009, Integer.parseInt(channel), username, pwd, streamAll);
        }

        // Stores the arg2 value on the device under "zeroChan" so it is saved with the add.
        device.updateCustomParam("zeroChan", zeroChannel);

        // Success hands over to finishAddDevice, which reloads the list and switches to READONLY;
        // a non-null returned Device replaces the held one first. Failure shows a toast and
        // reports through the handler.
        PlaybackDeviceManager.getInstance().addDevice(device,type, new LoadListenerImpl() {
            @Override
            public void onFailure(Object data) {
                super.onFailure(data);
                showToast(R.string.add_failed);
                HandlerMessages.sendResult(handler, 1);
            }

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);

                if (data != null) {
                    AddDeviceActivity.this.device = (Device) data;
                }

                finishAddDevice(handler);
            }
        });
    }

    /**
     * 用于请求还没创建的 服务器设备 上的信息
     * @param handler    请求的结果传递
     * */
    private void queryServerDevice(final Handler handler) {
        // Stops before any network work when the name is already in the shared list;
        // isDeviceNameExists shows the toast itself.
        if (isDeviceNameExists(getDeviceNameInput())) {
            HandlerMessages.sendResult(handler, 1);
            return;
        }

        App.getInstance().getPlayerClient();
        // Opening a session blocks, so it runs on the work executor; the outcome returns to the
        // main thread through uiHandler with what 2, which routes to addDevice with type 1.
        TaskExecutors.getInstance().workExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Temporary device holding only address, port and credentials, used just to probe
                // the server before the real add.
                Device tmpDevice = new Device(getInputText(etServer), Integer.parseInt(getInputText(etServerPort)), getInputText(etUsername),
                        getInputText(etPassword));
                PlayerSession result = PlaybackDeviceManager.getInstance().createSession(App.getInstance().getPlayerClient(), tmpDevice);
                int code = 0;
                int channel = 0;
                // A null session leaves code and channel at 0, so addDevice keeps the typed
                // channel count and records 0 for zeroChan.
                if (result != null) {
                    code = result.getCode();
                    channel = PlaybackDeviceManager.getInstance().checkFlagBits(result.getData(), 16);
                }

                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg1 = code;
                    msg.arg2 = channel;
                    msg.obj = handler;
                    AddDeviceActivity.this.uiHandler.sendMessage(msg);

            }
        });
    }

    /**
     * 用于请求还没创建的 序列号设备 上的信息
     * @param handler    请求的结果传递
     * */
    private void querySerialDevice(final Handler handler) {
        if (isDeviceNameExists(getDeviceNameInput())) {
            HandlerMessages.sendResult(handler, 1);
            return;
        }

        App.getInstance().getPlayerClient();
        // The trimmed serial is written back to the field and captured in a final local, so the
        // worker probes the same value the user now sees.
        final String serial = (getInputText(etSerial).trim());
        setInputText(etSerial, serial);
        TaskExecutors.getInstance().workExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Device tmpDevice = new Device(serial, getInputText(etUsername),
                        getInputText(etPassword));
                PlayerSession result = PlaybackDeviceManager.getInstance().createSession(App.getInstance().getPlayerClient(), tmpDevice);
                int code = 0;
                int channel = 0;
                if (result != null) {
                    code = result.getCode();
                    channel = PlaybackDeviceManager.getInstance().checkFlagBits(result.getData(), 16);
                }

                Message msg = new Message();
                // what 1 routes to addDevice with type 0 on the main thread.
                msg.what = 1;
                msg.arg1 = code;
                msg.arg2 = channel;
                msg.obj = handler;
                AddDeviceActivity.this.uiHandler.sendMessage(msg);

            }
        });
    }

    /**
     * Opens the QR scanner only from the permission-granted callback of AndPermissionUtils.
     */
    private void checkScanPermission() {
        AndPermissionUtils.requestPermission(getHostActivity(), new AndPermissionUtils.SimpleRequestPermission(getHostActivity()) {
            @Override
            public void onRequestPermissionSuccess() {
                startQrScan();
            }
        });
    }

    /**
     * Returns the held device to the calling screen with result code 100 and a "preview" flag,
     * then closes.
     */
    private void returnPreviewResult() {
        Intent intent = new Intent();
        intent.putExtra("preview", true);
        // Preview stream is streamAll / 2: 0–1 give stream 0, 2–3 give 1, 4–5 give 2; any other
        // value leaves the stream as it was.
        switch (device.getStreamAll()) {
            case 0:
            case 1:
                device.setPreviewStream(0);
                break;
            case 2:
            case 3:
                device.setPreviewStream(1);
                break;
            case 4:
            case 5:
                device.setPreviewStream(2);
                break;
        }
        intent.putExtra("device", device);
        setResult(100, intent);

        finish();
    }

    /**
     * 组建设备信息
     */
    private Device buildDeviceFromInput(int channelId) {
        // channelId acts only as the link type: 0 fills the serial, anything else fills address
        // and port, with an empty port read as 0. The back button compares this snapshot with the
        // original extra through Device.isModify.
        Device newDev = new Device();
        newDev.setDevicename(getInputText(etName));
        if (channelId == 0) {
            newDev.setSerial((getInputText(etSerial)).trim());
        } else {
            newDev.setIpAddress((getInputText(etServer)));
            newDev.setPort(TextUtils.isEmpty(getInputText(etServerPort)) ? 0 : Integer.parseInt(getInputText(etServerPort)));
        }
        newDev.setUsername(getInputText(etUsername));
        newDev.setPwd(getInputText(etPassword));
        return newDev;
    }

    /**
     * Loads the picker labels; refreshSelectedType and the choice dialogs index into these arrays,
     * so this must run before either of them.
     */
    private void initViews() {
        devTypeItems = getResources().getStringArray(R.array.devType);
        channelNumItems = getResources().getStringArray(R.array.chanelNum);
        realPreviewItems = getResources().getStringArray(R.array.maliu);
        playbackItems = getResources().getStringArray(R.array.maliu_playback);

        etDevType = findViewById(R.id.et_devtype);
        etChannel = findViewById(R.id.et_chanel);
        // The channel count is never typed by hand; it comes from a loaded device, the selectDev
        // extra or a session code.
        disableView(etChannel);
        etRealPreview = findViewById(R.id.et_real);
        etPlayback = findViewById(R.id.et_playback);
        tvDevType = findViewById(R.id.tv_devtype);
        tvServer = findViewById(R.id.tv_server);
        tvServerPort = findViewById(R.id.tv_server_port);
        tvSerial = findViewById(R.id.tv_serial);
        etName = findViewById(R.id.et_name);
        etServer = findViewById(R.id.et_server);
        etServerPort = findViewById(R.id.et_server_port);
        etSerial = findViewById(R.id.et_serial);
        scrollView = findViewById(R.id.sv);

        LanguageUtils.init();

        tvSerial.setText(R.string.serial_number);

        /**
         * 添加一个关于点击事件的触摸监听
         */
        etSerial.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reacts only to presses while an end (right) drawable is present; disableView
                // removes that drawable, so a disabled serial field never starts a scan.
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN && etSerial.getCompoundDrawables()[2] != null) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    int height = etSerial.getCompoundDrawables()[2].getBounds().height();
                    // left and right here bound the vertical band of the icon, centered in the
                    // field: a 100 px field with a 40 px icon accepts y strictly between 30 and
                    // 70.
                    int left = (etSerial.getHeight() - height) / 2;
                    int right = left + height;

                    // 图标区域的左边界
                    int width = etSerial.getWidth() - etSerial.getTotalPaddingRight();
                    // width is reused as a 0/1 flag for whether x lies in the icon column, between
                    // the start of the total right padding and the inner padding edge.
                    width = (x > width && x < (etSerial.getWidth() - etSerial.getPaddingRight())) ? 1 : 0;
                    if (width != 0 && (y > left && y < right)) {
                        // Consuming the press keeps it from reaching the text field; presses
                        // outside the icon return false and edit the text normally.
                        checkScanPermission();
                        return true;
                    }
                }
                return false;
            }
        });

        etUsername = findViewById(R.id.et_uname);
        // Credentials start with preset defaults for a new device; loadDeviceDetails overwrites
        // them when a device is passed in.
        etUsername.setText("admin");
        etPassword = findViewById(R.id.et_pwd);
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPassword.setText("123456");

        btnPreview = findViewById(R.id.to_preview);
        btnPreview.setOnClickListener(this);

        Intent intent = getIntent();
        // A "device" extra opens a stored device: its name is kept as originalName before
        // loadDeviceDetails fills the rest of the form and switches to READONLY.
        if (intent != null && intent.getSerializableExtra("device") != null) {
            device = (Device) intent.getSerializableExtra("device");

            if (device != null) {
                originalName = device.getDevicename();
                etName.setText(originalName);
                loadDeviceDetails();
                Logger.debug("add selectedType=" + selectedType);
            }
        }
    }

    /**
     * Strips surrounding spaces, so " cam1 " becomes "cam1"; an all-space entry shows a toast and
     * yields an empty string. The query methods pass the result straight to isDeviceNameExists.
     */
    private String getDeviceNameInput() {
        String deviceName = getInputText(etName);
        if (deviceName.startsWith(" ") || deviceName.endsWith(" ")) {
            deviceName = deviceName.trim();
            if (deviceName.length() == 0) {
                showToast(getString(R.string.input_device_name));
                return "";
            }
        }
        return deviceName;
    }

    /**
     * Wires the three picker fields; a "selectDev" extra forces the IP/domain type before
     * refreshSelectedType draws the form, which needs the views and arrays from initViews.
     */
    @Override
    public void initListeners() {
        etDevType.setOnClickListener(this);
        etRealPreview.setOnClickListener(this);
        etPlayback.setOnClickListener(this);

        // 通过不同的入口获得的选择不同的状态
        Intent intent = getIntent();
        if (intent != null && intent.getSerializableExtra("selectDev") != null) {
            selectedType = DOMAIN_TYPE;
        }
        refreshSelectedType();
    }

    private boolean hasNonNumericAddress() {
        boolean result = false;
        if (device != null) {
            String[] address = device.address.split("\\.");
            Pattern pattern = Pattern.compile("[0-9]*");
            for (int i = 0; i < address.length; i++) {
                if (!pattern.matcher(address[i]).matches()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 判断输入的IP地址是正确（域名）
     */
    private boolean isValidDomain(String domain) {
        // Needs 3 to 255 characters and at least one dot. Each label starts with a letter or
        // digit, may contain hyphens and is at most 127 characters long, and not every label is
        // all digits (so a bad IP like "192.168.1.300" is no domain). "a.bc" matches;
        // "localhost" does not.
        String regex = "^(?=^.{3,255}$)(?![0-9.]+$)[a-zA-Z0-9][-a-zA-Z0-9]{0,126}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,126})+$";
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(domain).matches();
    }

    /**
     * 判断设备名称是否已经存在，如果已经存在，弹出提示
     *
     * @return true：存在，false：不存在
     */
    private boolean isDeviceNameExists(String devName) {
        // Exact, case-sensitive match against the static name list kept by DeviceManageFragment;
        // the toast is shown as a side effect of a match.
        if (DeviceManageFragment.deviceNames.contains(devName)) {
            showToast(R.string.devicename_already_exist);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 验证输入的IP地址是否合法
     *
     * @return true：合法，false：非法
     */
    private boolean isValidIp(String ip) {
        String regex = "^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])((\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])){3}|(\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])){5})$";
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(ip).matches();
    }

    /**
     * 打开摄像头扫描二维码
     */
    private void startQrScan() {
        // Uses request code 0; onActivityResult ignores the code and checks only for RESULT_OK.
        Intent intent = new Intent(this, QrCodeScanActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * 当 mode == Mode.MODIFY 时保存对设备信息的修改
     */
    private void saveModifiedDevice(final Handler handler) {
        // Falls back to a blank Device when none is held, so the values below have an object to go
        // into.
        if (device == null) {
            device = new Device();
        }
        // The connection mode on the play node follows the selected type: 2 for serial, 0 for
        // address.
        if (selectedType == 0) {
            device.getPlaynode().node.iConnMode = 2;
        } else if (selectedType == 1) {
            device.getPlaynode().node.iConnMode = 0;
        }

        // Name, credentials and stream format are written to the held device before validation, so
        // a rejected save still leaves them changed on that object.
        String newDevName = getInputText(etName);
        device.setDevicename(newDevName);
        Logger.debug("device.devicename=" + device.devicename);
        device.setUsername(getInputText(etUsername));
        device.setPwd(getInputText(etPassword));
        // Same real*2 + playback packing as in addDevice; a pair outside the table keeps the
        // previous streamAll.
        if (selectedRealNo == 0 && selectedPlaybackNo == 0) {
            device.streamAll = 0;
        } else if (selectedRealNo == 0 && selectedPlaybackNo == 1) {
            device.streamAll = 1;
        } else if (selectedRealNo == 1 && selectedPlaybackNo == 0) {
            device.streamAll = 2;
        } else if (selectedRealNo == 1 && selectedPlaybackNo == 1) {
            device.streamAll = 3;
        } else if (selectedRealNo == 2 && selectedPlaybackNo == 0) {
            device.streamAll = 4;
        } else if (selectedRealNo == 2 && selectedPlaybackNo == 1) {
            device.streamAll = 5;
        }

        Logger.debug("selectedReal=" + selectedReal);
        // Each failed check shows a message and sends -1 to the handler, closing the progress that
        // submitDevice opened with 0.
        if (selectedType == 0) {
            // serial
            if (isInputEmpty(etName)) {
                showToast(getString(R.string.input_device_name));
                HandlerMessages.sendResult(handler, -1);
                return;
            }
            if (isInputEmpty(etSerial)) {
                showToast(getString(R.string.input_serial));
                HandlerMessages.sendResult(handler, -1);
                return;
            }

            if (isInputEmpty(etUsername)) {
                showToast(getString(R.string.input_username));
                HandlerMessages.sendResult(handler, -1);
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
                showMessage(R.string.net_error);
                HandlerMessages.sendResult(handler, -1);
                return;
            }

            device.setSerial((getInputText(etSerial)).trim());
            setInputText(etSerial, device.serial);
        } else if (selectedType == 1) {
            // ip/domain
            if (isInputEmpty(etName)) {
                showToast(getString(R.string.input_device_name));
                HandlerMessages.sendResult(handler, -1);
                return;
            }

            if (isInputEmpty(etServer)) {
                showToast(getString(R.string.input_service_address));
                HandlerMessages.sendResult(handler, -1);
                return;
            }
            if (isInputEmpty(etServerPort)) {
                showToast(getString(R.string.input_service_port));
                HandlerMessages.sendResult(handler, -1);
                return;
            }

            if (isInputEmpty(etUsername)) {
                showToast(getString(R.string.input_username));
                HandlerMessages.sendResult(handler, -1);
                return;
            }
            // The server field must pass as either a dotted IP or a domain name.
            if (!isValidIp(getInputText(etServer))
                    && !isValidDomain(getInputText(etServer))) {
                showToast(getString(R.string.IP_DNSS_address_error));
                HandlerMessages.sendResult(handler, -1);
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
                showMessage(R.string.net_error);
                HandlerMessages.sendResult(handler, -1);
                return;
            }

            device.setIpAddress(getInputText(etServer));

            // A port that does not parse reports -1 instead of saving.
            try {
                device.setPort(Integer.parseInt(getInputText(etServerPort)));
            } catch (Exception e) {
                e.printStackTrace();
                HandlerMessages.sendResult(handler, -1);
                return;
            }
        }

        // 如果设备名字没变，就不用验证
        if (!originalName.equals(newDevName)) {
            if (isDeviceNameExists(newDevName)) {
                HandlerMessages.sendResult(handler, -1);
                return;
            }
        }

        // The session opens on an IO thread and its result is delivered on the main thread to
        // SubscribeObserver, which registers the device and then leads to uiHandler with what 0.
        Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws Exception {
                PlayerSession result = PlaybackDeviceManager.getInstance().createSession(App.getInstance().getPlayerClient(), device);
                if (result != null) {
                    // zeroChan is rewritten only when the device reports 1 or 2 and that differs
                    // from the stored value; any other reported value keeps what is stored.
                    int localChannel = device.getHasZeroChannel();
                    int hasZeroChannel = PlaybackDeviceManager.getInstance().checkFlagBits(result.getData(), 16);

                    if (hasZeroChannel == 1 || hasZeroChannel == 2){
                        if (hasZeroChannel != localChannel){
                            device.updateCustomParam("zeroChan",hasZeroChannel);
                        }
                    }
                } else {
                    // 添加默认值 (当前无法获取设备的 通道信息)
                    result = new PlayerSession(0, null);
                }

                // Exactly one item is emitted, so SubscribeObserver.onNext runs once per save.
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscribeObserver(AddDeviceActivity.this, handler));
    }

    /**
     * Every entry equal to the old name is replaced, so duplicate entries would all be renamed.
     */
    private void replaceDeviceName(String originalName, String newDevName) {
        List<String> devNames = DeviceManageFragment.deviceNames;
        for (int i = 0; i < devNames.size(); i++) {
            if (devNames.get(i).equals(originalName)) {
                devNames.set(i, newDevName);
            }
        }
    }

    /**
     * 根据selectedType更新界面
     */
    private void refreshSelectedType() {
        // 设备类型
        etDevType.setText(devTypeItems[selectedType]);

        // 根据预览及回放的组合值进行的赋值
        switch (selectedReal) {
            // Decodes the packed selectedReal into the two picker indices, the inverse of the
            // addDevice table: 5 gives real 2 and playback 1. Values outside 0–5 keep the current
            // indices.
            case 0:
                selectedRealNo = 0;
                selectedPlaybackNo = 0;
                break;
            case 1:
                selectedRealNo = 0;
                selectedPlaybackNo = 1;
                break;
            case 2:
                selectedRealNo = 1;
                selectedPlaybackNo = 0;
                break;
            case 3:
                selectedRealNo = 1;
                selectedPlaybackNo = 1;
                break;
            case 4:
                selectedRealNo = 2;
                selectedPlaybackNo = 0;
                break;
            case 5:
                selectedRealNo = 2;
                selectedPlaybackNo = 1;
                break;
        }
        // Picks in the choice dialogs change only selectedRealNo and selectedPlaybackNo, so
        // calling this method after a pick restores the indices from selectedReal.
        etRealPreview.setText(realPreviewItems[selectedRealNo]);
        etPlayback.setText(playbackItems[selectedPlaybackNo]);

        // Both branches delegate to showTypeLayout; a selectedType other than 0 or 1 leaves the
        // layout as it is.
        if (selectedType == 0) {
            // serial

            showTypeLayout(selectedType);
        } else if (selectedType == 1) {
            // ip/domain

            showTypeLayout(selectedType);
        }
    }

    /**
     * 确认撤销修改的对话框 (mode == EDIT / MODIFY 点击左上角返回返回时)
     */
    private void showDiscardDialog() {
        // Shown when leaving EDIT, or leaving MODIFY with changes; confirming closes with result
        // code 300, and cancelling keeps the form open.
        final Dialog discardDialog = new Dialog(this, R.style.MyDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_normal, null);
        TextView tvDialogContent = view.findViewById(R.id.tv_content);
        Button negativeButton = view.findViewById(R.id.negativeButton);
        Button positiveButton = view.findViewById(R.id.positiveButton);
        tvDialogContent.setText(R.string.dev_ignore_save_prompt);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discardDialog.dismiss();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discardDialog.dismiss();
                setResult(300);
                finish();
            }
        });
        // Only the two buttons can close this dialog.
        discardDialog.setCanceledOnTouchOutside(false);
        discardDialog.setContentView(view);
        discardDialog.show();
    }

    /**
     * etChannel text is what addDevice and ModifyLoadListener later parse as the channel count.
     */
    private void setChannelCount(int channels) {
        Logger.debug("channels=" + channels);
        etChannel.setText(String.valueOf(channels));
    }

    private void setDeviceType(int linktype) {
        selectedType = linktype;
    }

    /**
     * 可选择的操作模式
     */
    public enum Mode {
        /**
         * New device: fields editable, and save validates and submits an add.
         */
        EDIT,
        /**
         * Stored device on view: every field disabled, and save switches to MODIFY.
         */
        READONLY,
        /**
         * Stored device under edit: name, serial or address, credentials and stream formats are
         * editable; type and channel count are not re-enabled.
         */
        MODIFY
    }

    public void setReadonlyMode() {
        setMode(Mode.READONLY);
    }

    public AddDevicePresenter providePresenter() {
        return null;
    }

    /**
     * Disables address and port and removes their end icons; used whenever the serial type is
     * shown.
     */
    public void disableServerFields() {
        disableView(etServer);
        disableView(etServerPort);
    }

    /**
     * Replaces only the end drawable (index 2, the right side), keeping start, top and bottom;
     * null removes it. The drawable needs bounds set, as getScaledDrawable does.
     */
    public void setEndDrawable(TextView pView, Drawable pDrawable) {
        pView.setCompoundDrawables(pView.getCompoundDrawables()[0], pView.getCompoundDrawables()[1], pDrawable, pView.getCompoundDrawables()[3]);
    }

    /**
     * Fills the form from the device after fillStreamInfo, then sets selectedReal and selectedType
     * from it; both must be set before the refreshSelectedType call at the end decodes them.
     */
    public void loadDeviceDetails() {
        device = PlaybackDeviceManager.getInstance().fillStreamInfo(device);
        btnPreview.setVisibility(View.VISIBLE);

        String uName = (device.username);
        String pw = (device.pwd);
        setInputText(this.etUsername, uName);

        if (TextUtils.isEmpty("123456")) {
            setInputText(this.etPassword, pw);
        } else {
            etPassword.setText(pw);
        }

        setInputText(this.etChannel, "" + device.channels);

        // 加载的内容信息
        if (device.linktype == 1) {
            setInputText(this.etServer, (device.address));
            setInputText(this.etServerPort, "" + device.port);
        } else if (device.linktype == 0) {
            // A serial-type device gets the DeviceDefaults address and port in the hidden address
            // fields.
            setInputText(this.etServer, DeviceDefaults.defaultAddress);
            setInputText(this.etServerPort, "" + DeviceDefaults.defaultPort);
        }
        setInputText(etSerial, (device.serial));

        selectedReal = device.streamAll;

        // 设置通道数
        setChannelCount(device.getChannels());

        // 设置设备类型 (0:序列号, 1:IP/域名)
        setDeviceType(device.linktype);

        Logger.debug("linktype=" + device.linktype + "selectedType=" + selectedType);

        // READONLY disables every field before refreshSelectedType redraws the labels and picker
        // texts.
        setMode(Mode.READONLY);

        Logger.debug("selectedType=" + selectedType);

        refreshSelectedType();
    }

    @Override
    public AddDevicePresenter createPresenter() {
        providePresenter();
        return null;
    }

    /**
     * setCompoundDrawables draws nothing for a drawable without bounds, so its intrinsic size is
     * applied here; the serial touch listener also reads these bounds for the icon height.
     */
    public Drawable getScaledDrawable(int id) {
        Drawable drawable = getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    @Override
    public void initInputFilter() {
        // The name field accepts only ASCII input through TextInputUtils.
        TextInputUtils.setAsciiInputFilter(etName);
    }

    @Override
    public int getLayoutId() {
        return R.layout.device_activity_adddev;
    }

    @Override
    public void initTitleBar(Bundle savedInstanceState) {
        // A recreated instance with saved state closes instead of rebuilding the form.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        int resId;
        // A white title bar gets the other back icon.
        if (this.getResources().getColor(R.color.public_titlebar_bg) == Color.WHITE) {
            resId = R.drawable.publico_selector_btn_back;
        } else {
            resId = R.drawable.publico_selector_btn_back_white;
        }
        setTitleWithBack(getString(R.string.add_dev), resId, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back in MODIFY asks for confirmation only when the form differs from the
                // original "device" extra per Device.isModify; EDIT always asks; READONLY and an
                // unchanged MODIFY close at once with result 300.
                if (mode == Mode.MODIFY && getIntent() != null && getIntent().getSerializableExtra("device") != null) {
                    Device d = (Device) getIntent().getSerializableExtra("device");
                    if (Device.isModify(d, buildDeviceFromInput(selectedType))) {
                        showDiscardDialog();
                    } else {
                        setResult(300);
                        finish();
                    }
                } else if (mode == Mode.EDIT) {
                    showDiscardDialog();
                } else {
                    setResult(300);
                    finish();
                }
            }
        });
        // The right button always goes to submitDevice; setMode switches its icon between save and
        // edit.
        setRightButton(R.drawable.selector_devadd_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDevice();
            }
        });
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initViews();
    }

    /**
     * After an add, reloads the list and takes the entry whose name matches the name field. On
     * success the name joins the shared list, the screen goes READONLY and originalName is
     * updated, so a later rename is checked against it.
     */
    public void finishAddDevice(final Handler handler){
        DeviceRepository.getInstance().loadDevices(false, new LoadListenerImpl() {
            @Override
            public void onFailure(Object data) {
                super.onFailure(data);
                showToast(R.string.add_failed);
                HandlerMessages.sendResult(handler, -1);
            }

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);

                List<Device> devices = (List<Device>) data;

                String devName = getInputText(etName);
                for (Device dev : devices) {
                    // Matching is by name only; when no entry matches, the device held before
                    // stays.
                    if (dev.getDevicename().equals(devName)) {
                        PlaybackDeviceManager.getInstance().fillStreamInfo(dev);
                        device = dev;
                        break;
                    }
                }

                showToast(R.string.add_succeed);

                DeviceManageFragment.deviceNames.add(devName);

                setReadonlyMode();

                // 记录当前的设备名称
                originalName = devName;
                HandlerMessages.sendResult(handler, 1);
            }
        });
    }

    /**
     * 设置选择对话框中的列表内容
     */
    public void setupChoiceList(ListView listView, final String[] items, final int selectedIndex) {
        // The item listener reads the dialog and currentView fields; dialog is assigned only after
        // this call returns in showChoiceDialog, which works because clicks arrive after the
        // dialog is shown.
        final DevicePickerAdapter adapter = new DevicePickerAdapter(this, items, selectedIndex);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.selectedIndex = position;
                adapter.notifyDataSetChanged();
                dialog.dismiss();
                currentView.setText(adapter.getItem(position));
                if (currentView == etDevType) {
                    // 点击的是设备类型的选择
                    selectedType = position;

                    // Serial hides and disables the address fields; IP/domain enables them,
                    // refills the address from the held device or clears it, and sets the port to
                    // 5801 through PlaybackCache.port.
                    if (position == SERIAL_TYPE) {
                        showTypeLayout(selectedType);
                        disableServerFields();
                    } else if (position == DOMAIN_TYPE) {
                        enableView(etServer, R.drawable.deviceadd_btn_clear_n);
                        enableView(etServerPort, R.drawable.deviceadd_btn_clear_n);
                        if (device == null) {
                            etServer.setText("");
                        } else {
                            etServer.setText(device.address);
                        }
                        PlaybackCache.port = 5801;
                        etServerPort.setText("" + PlaybackCache.port);
                        showTypeLayout(selectedType);
                    }
                } else if (currentView == etRealPreview) {
                    // 点击的是实时预览的选择
                    selectedRealNo = position;
                } else if (currentView == etPlayback) {
                    // 点击的是回放格式选择
                    selectedPlaybackNo = position;
                }
            }
        });
    }

    /**
     * Disabling also drops the end icon, which is how the clear and scan icons disappear in
     * READONLY.
     */
    public void disableView(TextView v) {
        v.setEnabled(false);
        setEndDrawable(v, null);
    }

    public void enableView(TextView v, int resId) {
        v.setEnabled(true);
        // The serial field always gets the scan icon, ignoring resId, because its touch listener
        // treats that icon as the scan trigger.
        if (v == etSerial) {
            Drawable drawableSerial = getScaledDrawable(R.drawable.deviceadd_btn_code_n);
            setEndDrawable(v, drawableSerial);
        } else {
            Drawable drawable = getScaledDrawable(resId);
            setEndDrawable(v, drawable);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan is used; its "result" string replaces the serial field text.
        if (resultCode == RESULT_OK) {
            // 处理扫描结果（在界面上显示）
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            String result = bundle.getString("result");

            etSerial.setText(result);
        }
    }

    @Override
    public void onClick(View v) {
        // Quick repeated taps, judged by ClickUtils per view id, are dropped.
        if (ClickUtils.isFastClick(v.getId())) {
            return;
        }
        // Each picker first records currentView, so the dialog's item click knows which field and
        // index to update.
        switch (v.getId()) {
            case R.id.et_devtype:
                // 设备类型
                currentView = etDevType;
                showChoiceDialog(getString(R.string.dev_type), devTypeItems, selectedType);
                break;
            case R.id.et_real:
                // 实时预览格式
                currentView = etRealPreview;
                showChoiceDialog(getString(R.string.real_preview_menu), realPreviewItems, selectedRealNo);
                break;
            case R.id.et_playback:
                currentView = etPlayback;
                showChoiceDialog(getString(R.string.playback_menu), playbackItems, selectedPlaybackNo);
                break;
            // Preview returns a result only while a device is held.
            case R.id.to_preview:
                if (device != null) {
                    returnPreviewResult();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Applies a mode to the right icon, preview button and field states; READONLY and MODIFY set
     * the fields themselves, while EDIT changes only the icon and button.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
        switch (mode) {
            case EDIT:
                // 更换右上角的图标
                setRightIcon(R.drawable.selector_devadd_save);
                btnPreview.setVisibility(View.GONE);
                break;
            case READONLY:
                // 编辑图标

                setRightIcon(R.drawable.selector_file_edit);
                btnPreview.setVisibility(View.VISIBLE);
                disableView(etDevType);
                disableView(etName);
                disableView(etServer);
                disableView(etServerPort);
                disableView(etSerial);
                disableView(etUsername);
                disableView(etPassword);
                disableView(etChannel);

                disableView(etRealPreview);
                disableView(etPlayback);

                break;
            case MODIFY:
                setTitleText(getString(R.string.modify_dev));
                setRightIcon(R.drawable.selector_devadd_save);
                btnPreview.setVisibility(View.GONE);
                // 输入框可编辑
                enableView(etName, R.drawable.deviceadd_btn_clear_n);

                // 根据设备类型进行赋值
                if (selectedType == 0) {
                    // serial
                    enableView(etSerial, R.drawable.deviceadd_btn_clear_n);
                } else if (selectedType == 1) {
                    // ip/domain
                    enableView(etServer, R.drawable.deviceadd_btn_clear_n);
                    enableView(etServerPort, R.drawable.deviceadd_btn_clear_n);
                }

                enableView(etUsername, R.drawable.deviceadd_btn_clear_n);
                enableView(etPassword, R.drawable.deviceadd_btn_clear_n);

                // The two format fields get an arrow icon because they open choice dialogs rather
                // than take typed text.
                enableView(etRealPreview, R.drawable.icon_arrowlistright);
                enableView(etPlayback, R.drawable.icon_arrowlistright);
                break;
        }
    }

    /**
     * Same visibility as the address layout in showTypeLayout, but the field is labelled as a
     * domain, and address and port are cleared while in EDIT.
     */
    protected void showDomainLayout() {
        etDevType.setText(devTypeItems[1]);
        etServer.setVisibility(View.VISIBLE);
        etServerPort.setVisibility(View.VISIBLE);
        tvServer.setVisibility(View.VISIBLE);
        tvServerPort.setVisibility(View.VISIBLE);
        tvSerial.setVisibility(View.GONE);
        etSerial.setVisibility(View.GONE);
        tvServerPort.setText(getString(R.string.dev_port));
        tvServer.setText(getString(R.string.device_domain));

        if (mode == Mode.EDIT) {
            etServer.setText("");
            etServerPort.setText("");
        }
    }

    /**
     * 根据设备类型显示对应的输入项
     */
    public void showTypeLayout(int position) {
        // Each branch shows one input group and hides the other. With a "selectDev" extra, that
        // device replaces the held one and prefills serial or address, username and channel count.
        Intent intent = getIntent();
        if (position == SERIAL_TYPE) {
            // serial
            tvSerial.setVisibility(View.VISIBLE);
            etSerial.setVisibility(View.VISIBLE);
            disableServerFields();
            // server/domain
            etServer.setVisibility(View.GONE);
            etServerPort.setVisibility(View.GONE);
            tvServer.setVisibility(View.GONE);
            tvServerPort.setVisibility(View.GONE);

            if (intent != null && intent.getSerializableExtra("selectDev") != null) {
                device = (Device) intent.getSerializableExtra("selectDev");
                etSerial.setText(device.getSerial());
                etUsername.setText(device.getUsername());
                etChannel.setText(String.valueOf(device.getChannels()));
                setChannelCount(device.getChannels());
            }
        } else if (position == DOMAIN_TYPE) {
            //点击选择框选择域名登录
            if (hasNonNumericAddress()) {
                showDomainLayout();
            } else {
                // ip/domain
                etServer.setVisibility(View.VISIBLE);
                etServerPort.setVisibility(View.VISIBLE);
                tvServer.setVisibility(View.VISIBLE);
                tvServerPort.setVisibility(View.VISIBLE);
                // serial
                tvSerial.setVisibility(View.GONE);
                etSerial.setVisibility(View.GONE);
                tvServerPort.setText(getString(R.string.dev_port));
                tvServer.setText(getString(R.string.dev_address));
                if (intent != null && intent.getSerializableExtra("selectDev") != null) {
                    device = (Device) intent.getSerializableExtra("selectDev");
                    etServer.setText(device.getIpAddress());
                    etServerPort.setText(String.valueOf(device.getPort()));
                    etUsername.setText(device.getUsername());
                    etChannel.setText(String.valueOf(device.getChannels()));
                    setChannelCount(device.getChannels());
                }
            }
        }
    }

    /**
     * 显示对话框，选择设备类型、实时预览及回放
     */
    public void showChoiceDialog(String title, String[] items, int selectedIndex) {
        // Builds a full-width dialog anchored to the bottom; the close text only dismisses, while
        // a list pick updates the field and dismisses through setupChoiceList.
        LinearLayout dialoglayout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.adddev_dialog, null);
        TextView tvAddDev = dialoglayout.findViewById(R.id.tv_adddev);
        TextView tvDialogTitle = dialoglayout.findViewById(R.id.tv_dialog_title);
        tvDialogTitle.setText(title);
        tvAddDev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ListView listView = dialoglayout.findViewById(R.id.lv_adddev);
        setupChoiceList(listView, items, selectedIndex);
        // The field keeps only the most recent dialog, which the item listener dismisses.
        dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.setContentView(dialoglayout);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * 点击提交按钮的响应
     */
    private void submitDevice() {

        // EDIT validates and starts the serial or address query, READONLY only switches to MODIFY,
        // and MODIFY hands over to saveModifiedDevice.
        if (mode == Mode.EDIT) {

            if (selectedType == 0) {
                // serial
                if (isInputEmpty(etName)) {
                    showToast(getString(R.string.input_device_name));
                    return;
                }

                if (TextUtils.isEmpty(etSerial.getText().toString())) {
                    showToast(getString(R.string.input_serial));
                    return;
                }

                if (TextUtils.isEmpty(etUsername.getText().toString())) {
                    showToast(getString(R.string.input_username));
                    return;
                }

                if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
                    showMessage(R.string.net_error);
                    return;
                }
                // CallbackHandler wraps a LoadListenerImpl bound to this activity; 0 is sent
                // before the query, and the later steps report back to the same handler.
                CallbackHandler loadingHandler = new CallbackHandler(new LoadListenerImpl(this));
                HandlerMessages.sendResult(loadingHandler, 0);

                querySerialDevice(loadingHandler);

            } else if (selectedType == 1) {
                // ip/domain
                if (isInputEmpty(etName)) {
                    showToast(getString(R.string.input_device_name));
                    return;
                }

                if (TextUtils.isEmpty(etServer.getText().toString()) && selectedType == 1) {
                    showToast(getString(R.string.input_service_address));
                    return;
                }

                if (isInputEmpty(etServerPort)) {
                    showToast(getString(R.string.input_service_port));
                    return;
                }

                if (isInputEmpty(etUsername)) {
                    showToast(getString(R.string.input_username));
                    return;
                }


                if (!isValidIp(getInputText(etServer))
                        && !isValidDomain(getInputText(etServer))) {
                    showToast(getString(R.string.IP_DNSS_address_error));
                    return;
                }

                if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
                    showMessage(R.string.net_error);
                    return;
                }
                // Ports above 65535, the highest TCP/UDP port, are rejected; this check runs only
                // when adding an address device.
                if (Integer.parseInt(getInputText(etServerPort)) > 65535) {
                    showMessage(R.string.key_invalid_port);
                    return;
                }

                CallbackHandler loadingHandler = new CallbackHandler(new LoadListenerImpl(this));
                HandlerMessages.sendResult(loadingHandler, 0);

                queryServerDevice(loadingHandler);
            }
        } else if (mode == Mode.READONLY) {
            setMode(Mode.MODIFY);
        } else if (mode == Mode.MODIFY) {
            CallbackHandler loadingHandler = new CallbackHandler(new LoadListenerImpl(this));
            HandlerMessages.sendResult(loadingHandler, 0);

            saveModifiedDevice(loadingHandler);
        }
    }

    /**
     * 修改设备后，用刷新的设备列表更新当前设备
     * */
    private void handleDeviceList(List list, final Handler handler){
        // Finds the refreshed entry by the current name field, then posts it as a sticky
        // DeviceUpdateEvent and saves it to AlarmStateCache so other screens see the change.
        String devName = getInputText(etName);
        for (Device dev : (List<Device>) list) {
            if (dev.getDevicename().equals(devName)) {
                PlaybackDeviceManager.getInstance().fillStreamInfo(dev);
                this.device = dev;
                break;
            }
        }

        if (device != null) {
            EventDispatcher.getDefault().postSticky(new DeviceUpdateEvent(device));
            AlarmStateCache.getInstance(getApplicationContext()).save(device);

            // The shared name list swaps the old name for the new one before originalName moves
            // on, keeping later duplicate checks accurate.
            replaceDeviceName(originalName, device.getDevicename());
            // 更新内存中记录的设备名称
            originalName = device.getDevicename();
            HandlerMessages.sendResult(handler, 1);
            showToast(getString(R.string.modify_success));

            setMode(Mode.READONLY);
        }
    }

    private void refreshDeviceList(final Handler handler) {
        // Runs after a modify is applied; failure reports -1 and logs, and success continues in
        // handleDeviceList.
        DeviceRepository.getInstance().loadDevices(false, new LoadListenerImpl() {
            @Override
            public void onFailure(Object data) {
                super.onFailure(data);
                showToast(getString(R.string.modify_fail));
                HandlerMessages.sendResult(handler, -1);
                Logger.error("设备修改获取更新后的设备列表失败");
            }

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);

                handleDeviceList((List) data, handler);
            }
        });

    }

    /**
     * what 0: 修改设备后的通道处理; 1: 添加序列号设备; 2: 添加IP/域名设备
     */
    Handler uiHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Built with the no-argument Handler constructor during field setup, so it runs on the
            // main thread's Looper and its branches may touch views. what 0 comes from
            // ModifyLoadListener, and 1 and 2 come from the query workers.
            switch (msg.what){
                case 0:{

                    int code = msg.arg1;
                    int channelCount = msg.arg2;
                    Handler handler = (Handler) msg.obj;

                    // When the session gives a positive code that differs from the field's count,
                    // the server-side channel count is changed first: code 16 against "8" calls
                    // modifyDevNum with 16. Otherwise it goes straight to the list refresh.
                    if (code > 0 && channelCount != code){

                        /**
                         * 修改设备通道数
                         * */
                        ClientCore.getInstance().modifyDevNum(String.valueOf(AddDeviceActivity.this.device.getPlaynode().node.dwNodeId),
                                device.getDeviceId(), code, new Handler(){
                            @Override
                            public void handleMessage(Message msg) {
                                ResponseCommon result = (ResponseCommon) msg.obj;

                                // A missing response or header, or a header status other than 200,
                                // counts as failure and reports -1.
                                if (result == null || result.h == null) {
                                    showToast(getString(R.string.modify_fail));
                                    HandlerMessages.sendResult(handler, -1);
                                } else {
                                    Header header = result.h;
                                    if (header.e == 200) {
                                        // The field shows the new count only after the server
                                        // accepts it.
                                        AddDeviceActivity.this.etChannel.setText(String.valueOf(code));

                                        refreshDeviceList(handler);
                                    } else {
                                        showToast(getString(R.string.modify_fail));
                                        HandlerMessages.sendResult(handler, -1);
                                    }
                                }

                                super.handleMessage(msg);
                            }
                        });
                    } else {
                        refreshDeviceList(handler);
                    }
                    break;
                }
                case 1:
                    AddDeviceActivity.this.addDevice(msg, 0);
                    break;
                case 2:
                    AddDeviceActivity.this.addDevice(msg, 1);
                    break;
            }
        }
    };

}
