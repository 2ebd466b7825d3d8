/*
 * Keeps the app's device-list work in one lazily created singleton. This covers the saved device
 * order, online-state queries, LAN search, playback file and record queries, adding, registering
 * and deleting devices, and downloading recording thumbnails. Most slow calls run on TaskExecutors
 * pools or DeviceApi/ClientCore callbacks. They report back through a CallbackHandler that wraps
 * an OperationCallback, using message codes such as 0 for start, 1 or 8 for a result, and -1 for
 * failure. Thumbnail tasks read static flag maps on PlaybackFragment, keyed by priority, both
 * before they are queued and again while they run, so the UI can pause or stop them. Device order
 * is read from and written to UserSettings under the key from getSavedKey, so a user's order
 * survives between runs.
 */
package playback.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerDownFileCore;
import com.Player.Core.PlayerQueryFile;
import com.Player.Source.TDateTime;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TDownFrame;
import com.Player.Source.TFileListNode;
import com.Player.Source.TSearchDev;
import com.Player.Source.TVideoFile;
import com.Player.web.response.DevState;
import com.Player.web.response.ResponseDevState;
import com.Player.web.websocket.ClientCore;
import com.velvelix.mvpart.util.Logger;
import com.velvelix.mvpart.util.NetworkUtils;
import com.taltalia.eye.App;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.publico.entity.ChannelInfo;
import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.entity.PlayNode;
import com.taltalia.eye.publico.entity.PlaybackQuery;
import com.taltalia.eye.publico.entity.RecordFilter;
import com.taltalia.eye.publico.entity.SearchedDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import app.preview.state.UserSettings;
import api.DeviceApi;
import config.FilterConfig;
import common.PlaybackConfig;
import cache.AlarmStateCache;
import cache.PlaybackCache;
import exception.DeviceException;
import handler.CallbackHandler;
import callback.OperationCallback;
import repository.DeviceRepository;
import rules.UidRules;
import executor.TaskExecutors;
import app.preview.state.HandlerMessages;
import session.PlayerSession;

/**
 * The only instance field is searchCount, so every result comes from DeviceRepository,
 * UserSettings, the caches, the PlaybackFragment maps or the arguments.
 */
public class PlaybackDeviceManager {
    private PlaybackDeviceManager() { }
    /**
     * Passed unchanged to PlayerClient.StartSearchDev on every LAN search; nothing in this class
     * changes it.
     */
    private int searchCount = 10;

    /**
     * volatile makes a thread that sees a non-null instance also see it fully constructed, which
     * the unlocked first check in getInstance depends on.
     */
    private static volatile PlaybackDeviceManager instance = null;

    public static PlaybackDeviceManager getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both passed the first check from each building an instance.
        if (instance == null) {
            synchronized (PlaybackDeviceManager.class) {
                if (instance == null) {
                    instance = new PlaybackDeviceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns ids in list order, skipping null entries. A null or empty list gives a new empty
     * list, never null. Example: [A, null, B] gives [idA, idB].
     */
    public List extractDeviceIds(List list) {
        List ids = new ArrayList();
        if (list != null && list.size() > 0) {
            for (Object o : list) {
                Device device = (Device) o;
                if (device != null) {
                    ids.add(device.getDeviceId());
                }
            }
        }
        return ids;
    }

    /**
     * Returns the channel count of the first device whose play node has this dwNodeId. Devices
     * without a play node are passed over. With a null or empty list, or no match, the result is
     * 1.
     */
    public int getChannelCount(List list, int nodeId) {
        int count = 1;
        if (list != null && list.size() != 0) {
            for (Object o : list) {
                Device device = (Device) o;
                if (device.getPlaynode() != null && nodeId == device.getPlaynode().node.dwNodeId) {
                    count = device.getChannels();
                    break;
                }
            }
        }
        return count;
    }

    public PlayerSession createSession(PlayerClient core, Device device) {
        return DeviceApi.buildSession(core, device);
    }

    /**
     * Uses the same instance lock as queryDevStates, so the two never send requests at the same
     * time.
     */
    public synchronized void refreshDevStates(List list, OperationCallback callback) {
        queryDevStates(list, callback);
    }

    /**
     * Only devices whose node connection mode is 2 have their umid sent. The lock covers building
     * and sending the request, but the reply is handled later, outside it.
     */
    public synchronized void queryDevStates(final List list, final OperationCallback callback) {
        List indexes = new ArrayList();
        List ids = new ArrayList();
        for (Object o : list) {
            Device device = (Device) o;
            if (device.getPlaynode().node.iConnMode == 2) {
                ids.add(device.getPlaynode().umid);
                indexes.add(device.getDeviceId());
            }
        }

        // A Handler built with no Looper binds to the calling thread's Looper, so this must be
        // called on a Looper thread, and the reply is handled on that thread.
        ClientCore.getInstance().getDevState(ids, new Handler() {
            public void handleMessage(Message msg) {
                ResponseDevState data = (ResponseDevState) msg.obj;
                // States are applied only when the header code is 200 and the body carries a
                // device list. On any other reply the list goes back untouched, but the callback
                // still gets it.
                if (data != null
                        && data.h != null
                        && data.h.e == 200
                        && data.b != null
                        && data.b.devs != null) {
                    List devs = data.b.devs;
                    Iterator it = devs.iterator();
                    // For each returned state, the first device with an equal umid gets
                    // ucDevState, and the inner search stops there. A dev_id that matches no
                    // device is ignored.
                    while (it.hasNext()) {
                        DevState devState = (DevState) it.next();
                        Iterator deviceIt = list.iterator();
                        while (deviceIt.hasNext()) {
                            Device item = (Device) deviceIt.next();
                            if ((item.getPlaynode().umid != null) && (item.getPlaynode().umid.equals(devState.dev_id))) {
                                item.getPlaynode().node.ucDevState = devState.state;
                                break;
                            }
                        }
                    }
                    // Set only after a successful reply, so a failed query leaves the repository
                    // flag as it was.
                    DeviceRepository.devStatesLoaded = true;
                }
                if (callback != null) {
                    callback.onSuccess(list);
                }
            }
        });
    }

    /**
     * Message 0 is sent at once. With a network, the search runs on the work executor and ends
     * with message 8. Without one, an empty list is posted as 8 and then -1, both 300 ms later.
     */
    public void searchDevices(OperationCallback callback) {
        CallbackHandler handler = new CallbackHandler(callback);
        HandlerMessages.sendMessage(handler, 0);

        final List devices = new ArrayList();
        if (NetworkUtils.isNetworkAvailable(appContext())) {
            final PlayerClient core = App.getInstance().getPlayerClient();
            Runnable task = new Runnable() {
                public void run() {
                    // The count is how many devices answered. Each is read by index before
                    // StopSearchDev. A count of zero or less goes straight to stopping and
                    // delivers an empty list.
                    int count = core.StartSearchDev(searchCount);
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            TSearchDev tmpdev = core.SearchDevByIndex(i);
                            SearchedDevice device = new SearchedDevice(
                                    tmpdev.dwVendorId,
                                    tmpdev.sDevName,
                                    tmpdev.sDevId,
                                    tmpdev.sDevUserName,
                                    tmpdev.bIfSetPwd,
                                    tmpdev.bIfEnableDhcp,
                                    tmpdev.sAdapterName_1,
                                    tmpdev.sAdapterMac_1,
                                    tmpdev.sIpaddr_1,
                                    tmpdev.sNetmask_1,
                                    tmpdev.sGateway_1,
                                    tmpdev.usChNum,
                                    tmpdev.iDevPort,
                                    tmpdev.sDevModel,
                                    tmpdev.sCustomFlag);
                            devices.add(device);
                        }
                    }
                    core.StopSearchDev();
                    // The found list is filtered by filterByPermission before being sent as
                    // message 8. It is sent from the worker thread and handled on the handler's
                    // own thread.
                    HandlerMessages.sendMessage(handler, 8, filterByPermission(devices));
                }
            };
            TaskExecutors.getInstance().workExecutor().execute(task);
        } else {
            // Both messages carry the same 300 ms delay, and a message queue keeps equal-time
            // messages in the order they were sent, so 8 arrives before -1.
            HandlerMessages.sendDelayed(handler, 8, 300, devices);
            HandlerMessages.sendDelayed(handler, -1, 300);
        }
    }

    /**
     * Message 0 is sent from the worker thread, then the search runs there. A non-empty result is
     * sent as 1 with the list under the Bundle key "result"; an empty result is sent as -1.
     */
    public void queryPlaybackFiles(String uid, final PlaybackQuery timeRange, OperationCallback callback) {
        final Handler handler = new CallbackHandler(callback);
        TaskExecutors.getInstance().workExecutor().execute(new Runnable() {
            public void run() {
                handler.sendEmptyMessage(0);
                List result = DeviceApi.searchFiles(uid, timeRange.getStartTime(), timeRange.getEndTime());
                if (result.size() > 0) {
                    Iterator it = result.iterator();
                    while (it.hasNext()) {
                        TVideoFile file = (TVideoFile) it.next();
                        if (file != null) {
                            // Each non-null file is tagged with the "all" create mode before the
                            // list leaves this method.
                            file.iCreateMode = PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALL;
                        }
                    }
                    Message msg = Message.obtain();
                    Bundle data = new Bundle();
                    data.putSerializable("result", (Serializable) result);
                    msg.setData(data);
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = -1;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Flag 4 sets the device's playback stream to 0 for good, before the connection parameters are
     * rewritten with that stream. Flag 128 is passed to searchRecords and also skips the
     * create-mode tagging below.
     */
    public List queryPlaybackRecords(Device device, PlaybackQuery query, RecordFilter flags) {
        if (flags.hasFlag(4)) {
            device.setPlaybackStream(0);
        }
        // replaceStreamNo returns null when the parameters have no DevStreamNo entry, and that
        // null is what searchRecords then receives.
        String connParam = PlaybackDeviceManager.getInstance().replaceStreamNo(device.getPlaynode().connecParams, device.getPlaybackStream());
        List result = DeviceApi.searchRecords(connParam, query.getBeginTime(), query.getEndTime(), query.getFileType(), device.getPlaybackStream(), flags.hasFlag(128));
        if (!flags.hasFlag(128)) {
            Iterator it = result.iterator();
            while (it.hasNext()) {
                TVideoFile file = (TVideoFile) it.next();
                if (file != null) {
                    file.iCreateMode = PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALL;
                }
            }
        }
        return result;
    }

    /**
     * A null or empty list clears the saved order and returns null. When an order is already
     * saved, it is merged with the current ids. Otherwise the current ids become the saved order
     * and the input list comes back as is.
     */
    public List saveDeviceOrder(List remotePresentDevices) {
        UserSettings settings = UserSettings.getInstance();
        String key = getSavedKey();
        if (remotePresentDevices == null || remotePresentDevices.size() <= 0) {
            settings.clearDeviceOrder(key);
            return null;
        }

        List currentIds = extractDeviceIds(remotePresentDevices);
        List locallySaved = settings.getDeviceOrder(key);

        if (locallySaved != null && locallySaved.size() > 0) {
            return mergeDeviceOrder(locallySaved, currentIds, remotePresentDevices, key);
        }

        settings.saveDeviceOrder(key, currentIds);
        return remotePresentDevices;
    }

    /**
     * Operation 1 moves the saved id at positions[0] to positions[1]. Operation 2 removes the id
     * at positions[0]. Other values do nothing. Passing fewer positions than the operation reads
     * throws ArrayIndexOutOfBoundsException.
     */
    public void updateSavedOrder(int operation, int... positions) {
        switch (operation) {
            case 1:
                moveSavedItem(positions[0], positions[1]);
                break;
            case 2:
                removeSavedAt(positions[0]);
                break;
        }
    }

    /**
     * onStart runs before the request. Reply 10 gives onSuccess with the same device, -10 gives
     * onFailure(null), and any other code is ignored. The reply Handler binds to the caller's
     * Looper.
     */
    public void addDevice(final Device device, int type, final OperationCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        // Example: type 0 sends device type 2; type 1, or any other value, sends 0.
        int deviceType = (type == 0) ? 2 : 0;
        int channelNo = 0;
        int dwNodeId = 1009;
        DeviceApi.addRemote(
                device.devicename,
                channelNo,
                1,
                deviceType,
                dwNodeId,
                device.serial,
                device.address,
                device.port,
                device.username,
                device.pwd,
                device.channels,
                0,
                device.streamAll,
                device.getPlaynode().customParam,
                new Handler() {
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 10:
                                if (callback != null) {
                                    callback.onSuccess(device);
                                }
                                break;
                            case -10:
                                if (callback != null) {
                                    callback.onFailure(null);
                                }
                                break;
                        }
                    }
                }
        );
    }

    /**
     * Exactly one callback is made. The checks run in order: empty gives -1, reserved by UidRules
     * gives -2, isUidFormat passes the text on as valid, and anything else gives -3. Because the
     * reserved check comes first, a reserved text that also looks like a umid still gets -2.
     */
    public void checkUid(String checkUid, UidCheckCallback handler) {
        if (TextUtils.isEmpty(checkUid)) {
            handler.onError(-1);
        } else if (UidRules.isReserved(checkUid)) {
            handler.onError(-2);
        } else if (isUidFormat(checkUid)) {
            handler.onValidUid(checkUid);
        } else {
            handler.onError(-3);
        }
    }

    /**
     * Message 0 is sent before the null checks. When DeviceApi replies 11, the device's channels
     * are dropped from the alarm cache and its pending entry from PlaybackCache. Any other reply
     * sends -1.
     */
    public void deleteDevice(final Device device, final Context context, final OperationCallback callback) {
        final Handler handler = new CallbackHandler(callback);
        HandlerMessages.sendMessage(handler, 0);
        if ((device == null) || (device.getPlaynode() == null)) {
            return;
        }
        String nodeId = String.valueOf(device.getPlaynode().node.dwNodeId);
        int uckind = device.getPlaynode().node.ucNodeKind;
        int idtype = device.getPlaynode().node.id_type;
        DeviceApi.deleteRemote(nodeId, uckind, idtype, new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what != 11) {
                    HandlerMessages.sendMessage(handler, -1);
                } else {
                    try {
                        // With a null filter this returns the device's children, or a list holding
                        // only the device when it has none.
                        ArrayList child = getChildDevices(device, null, null, null);
                        AlarmStateCache as = AlarmStateCache.getInstance(context);
                        as.removeChannels(child);
                        // Only the first pending device with the same name is removed. The loop
                        // breaks right after removing through the collection, so the iterator is
                        // never advanced past that change.
                        Iterator it = PlaybackCache.pendingDevices.iterator();
                        while (it.hasNext()) {
                            Device value = (Device) it.next();
                            if (value.getDevicename().equals(device.getDevicename())) {
                                PlaybackCache.pendingDevices.remove(value);
                                break;
                            }
                        }
                    } catch (DeviceException e) {
                        e.printStackTrace();
                    } finally {
                        // Sent in finally, so a DeviceException during cleanup still reports 1
                        // after its stack trace.
                        HandlerMessages.sendMessage(handler, 1);
                    }
                }
            }
        });
    }

    /**
     * The sync path uses syncExecutor and ignores positionMap. Otherwise the priority picks a pool
     * (3 idle, 2 low, 1 medium, 0 high), and the task goes through downloadWithinLimit. A priority
     * outside 0 to 3 queues nothing.
     */
    public void startThumbnailDownload(final String uid,
                                       final TVideoFile file,
                                       final int i,
                                       boolean sync,
                                       final PlaybackFragment fragment,
                                       OperationCallback callback,
                                       final int priority) {
        if (fragment == null) {
            return;
        }
        // The call is dropped when this window's pictures are paused and no manual step was
        // asked for, or when its loading has been told to stop.
        if (PlaybackFragment.pausedMap.get(priority) && !PlaybackFragment.cancelledMap.get(priority)) {
            return;
        }
        if (PlaybackFragment.loadStoppedMap.get(priority)) {
            return;
        }

        // Built on the caller's thread, so every message from the worker is handled there.
        final Handler handler = new CallbackHandler(callback);

        if (sync) {
            // 同步下载
            Runnable task = new Runnable() {
                public void run() {
                    downloadThumbnailFile(uid, file, handler, fragment, priority, i, true);
                }
            };
            TaskExecutors.getInstance().syncExecutor().execute(task);
        } else {
            // 优先级请求
            switch (priority) {
                case 3:
                    TaskExecutors.getInstance().idleExecutor().execute(new Runnable() {
                        public void run() {
                            downloadWithinLimit(uid, file, handler, fragment, priority, i, false);
                        }
                    });
                    break;
                case 2:
                    TaskExecutors.getInstance().lowExecutor().execute(new Runnable() {
                        public void run() {
                            downloadWithinLimit(uid, file, handler, fragment, priority, i, false);
                        }
                    });
                    break;
                case 1:
                    TaskExecutors.getInstance().mediumExecutor().execute(new Runnable() {
                        public void run() {
                            downloadWithinLimit(uid, file, handler, fragment, priority, i, false);
                        }
                    });
                    break;
                case 0:
                    TaskExecutors.getInstance().highExecutor().execute(new Runnable() {
                        public void run() {
                            downloadWithinLimit(uid, file, handler, fragment, priority, i, false);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Returns null for a null device. A device without children yields a new list of just itself.
     * With children, each child's previewStream is overwritten with the parent's, changing those
     * shared objects. A filter with a non-empty name instead returns the top-level repository
     * devices whose name contains it.
     */
    public ArrayList getChildDevices(Device device, ChannelInfo channel, Device filter, OperationCallback callback) {
        List allDevices = DeviceRepository.deviceList;
        if (device == null) {
            return null;
        }

        ArrayList allChild = device.getChild();
        if (allChild == null) {
            allChild = new ArrayList();
            allChild.add(device);
        } else {
            for (int i = 0; i < allChild.size(); i++) {
                Device item = (Device) allChild.get(i);
                item.previewStream = device.getPreviewStream();
            }
        }

        // Example: a filter name "cam" keeps "Front cam" and "cam2" but not "Door".
        if (filter != null && !TextUtils.isEmpty(filter.getDevicename())) {
            ArrayList nameCond = new ArrayList();
            Iterator it = allDevices.iterator();
            while (it.hasNext()) {
                Device item = (Device) it.next();
                if (item.getDevicename().contains(filter.getDevicename())) {
                    nameCond.add(item);
                }
            }
            return nameCond;
        }
        return allChild;
    }

    /**
     * The children are copied into a new list, so inserting the zero-channel entry at index 0
     * leaves the entry's own child list unchanged. Each child still gets the entry's
     * previewStream. The zero entry is added only when asked for and hasZeroChannel holds.
     */
    public List listChannels(Device entry, boolean addZeroChannel) {
        if (entry == null) {
            return new ArrayList();
        }
        List deviceList = new ArrayList();
        deviceList.addAll(entry.getChild());
        for (int j = 0; j < deviceList.size(); j++) {
            Device item = (Device) deviceList.get(j);
            item.previewStream = entry.getPreviewStream();
        }
        if (addZeroChannel && hasZeroChannel(entry)) {
            Device zeroDevice = makeZeroChannelCopy(entry);
            if (zeroDevice != null) {
                deviceList.add(0, zeroDevice);
            }
        }
        return deviceList;
    }

    /**
     * The connection parameters are parsed into address, credentials, stream, id, port, vendor and
     * channel. linktype becomes 1 for connection mode 0 and 0 for mode 2, and is left alone for
     * other modes. The stream switch runs even when parsing gives null, using the streamAll
     * already on the device.
     */
    public Device fillStreamInfo(Device device) {
        if (device != null && device.getPlaynode() != null) {
            Logger.info("device.getPlaynode().node==null is " + (device.getPlaynode().node == null));

            TDevNodeInfor devinfo = TDevNodeInfor.changeToTDevNodeInfor(device.getPlaynode().connecParams, device.getPlaynode().node.iConnMode);
            if (devinfo != null) {
                device.address = devinfo.pAddress;
                device.username = devinfo.pDevUser;
                device.pwd = devinfo.pDevPwd;
                device.streamAll = devinfo.streamtype;
                device.serial = devinfo.pDevId;
                device.port = devinfo.devport;
                device.vendor = devinfo.dwVendorId;
                device.iChNo = devinfo.iChNo;
                switch (device.getPlaynode().node.iConnMode) {
                    default:
                        break;
                    case 0:
                        device.linktype = 1;
                        break;
                    case 2:
                        device.linktype = 0;
                        break;
                }
            }
            // The cases follow preview = streamAll / 2 and playback = streamAll % 2. Example: 5
            // gives preview 2 and playback 1; 2 gives preview 1 and playback 0. Values outside 0
            // to 5 leave both streams as they were.
            switch (device.streamAll) {
                default:
                    break;
                case 0:
                    device.setPreviewStream(0);
                    device.setPlaybackStream(0);
                    break;
                case 1:
                    device.setPreviewStream(0);
                    device.setPlaybackStream(1);
                    break;
                case 2:
                    device.setPreviewStream(1);
                    device.setPlaybackStream(0);
                    break;
                case 3:
                    device.setPreviewStream(1);
                    device.setPlaybackStream(1);
                    break;
                case 4:
                    device.setPreviewStream(2);
                    device.setPlaybackStream(0);
                    break;
                case 5:
                    device.setPreviewStream(2);
                    device.setPlaybackStream(1);
                    break;
            }

        }
        return device;
    }

    /**
     * A linear search that returns the first device with an equal id. It returns null for a null
     * or empty list, an empty id, or no match.
     */
    public Device findDeviceById(List list, String queryId) {
        if (list == null || list.size() == 0) {
            return null;
        }
        if (TextUtils.isEmpty(queryId)) {
            return null;
        }
        for (Object o : list) {
            Device device = (Device) o;
            if (queryId.equals(device.getDeviceId())) {
                return device;
            }
        }
        return null;
    }

    /**
     * The repository's current copy of the device or channel (same id), else the device itself.
     */
    public Device getLatestDevice(Device device) {
        if (device == null) {
            return null;
        }
        for (Object o : DeviceRepository.deviceList) {
            Device item = (Device) o;
            if (item.equals(device)) {
                return item;
            }
            // Each top-level device is checked before its children, in list order, so a child is
            // returned only when no earlier top-level device equals the argument.
            if (item.getChild() != null && item.getChild().contains(device)) {
                return item.getChild().get(item.getChild().indexOf(device));
            }
        }
        return device;
    }

    /**
     * Every local user shares one fixed key, while a signed-in user's order is stored under that
     * user's key.
     */
    public String getSavedKey() {
        UserSettings settings = UserSettings.getInstance();
        if (settings.isLocalUser()) {
            return "&,&_local_user";
        } else {
            return settings.getUserKey();
        }
    }

    /**
     * True only for one whitespace-free token that starts with "um". "um12" passes and "um 12"
     * fails. Leading whitespace makes split yield an empty first word, so it fails. Trailing
     * whitespace is dropped by split, so "um12 " passes.
     */
    public boolean isUidFormat(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String[] words = text.split("\\s+");
        return ((words.length == 1) && text.startsWith("um"));
    }

    /**
     * The first comma-separated piece that contains "DevStreamNo" is replaced with the new value.
     * String.replace changes every copy of that text. Example: "DevChNo=1,DevStreamNo=0" with 1
     * gives "DevChNo=1,DevStreamNo=1". Empty input, or no such piece, gives null.
     */
    public String replaceStreamNo(String connParam, int streamNo) {
        if (TextUtils.isEmpty(connParam)) {
            return null;
        }
        String newStream = "DevStreamNo=" + streamNo;
        String[] pieces = connParam.split(",");
        int count = pieces.length;
        String existingStream = null;
        for (int i = 0; i < count; i++) {
            String item = pieces[i];
            if (item.contains("DevStreamNo")) {
                existingStream = item;
                break;
            }
        }
        if (existingStream != null) {
            return connParam.replace(existingStream, newStream);
        }
        return null;
    }

    /**
     * A missing play node is reported through onFailure and stops here. For a local list, the
     * parent and then each child channel are registered without waiting for replies, and success
     * is reported at once. Otherwise only the parent is registered, and success depends on the
     * reply.
     */
    public void registerDevice(final Device dev, final OperationCallback callback) {
        int index = 0;
        if (callback != null) {
            callback.onStart();
        }

        int channelNo = 0;

        TFileListNode node = ((dev != null) && (dev.getPlaynode() != null)) ? dev.getPlaynode().node : null;

        if (node == null) {
            Logger.error("node==null");
            if (callback != null) {
                callback.onFailure(null);
            }
            return;
        }

        Logger.info("node is ok");

        if (ClientCore.getInstance().isLocalList()) {
            // A plain Handler with no handleMessage override drops whatever DeviceApi sends back,
            // so these registrations cannot report failure.
            DeviceApi.registerRemote(String.valueOf(node.dwNodeId), dev.devicename, node.iNodeType, node.usVendorId, dev.serial, dev.address, dev.port, dev.username, dev.pwd, 0, dev.streamAll, dev.getPlaynode().customParam, new Handler());
            ArrayList<Device> child = dev.getChild();
            if (child != null) {
                // index keeps rising past skipped entries, so names and channel numbers follow
                // list positions. Example: the child at index 2 of "Hall" is registered as "Hall
                // 3" on channel 2.
                for (; index < child.size(); index++) {
                    Device entry = child.get(index);
                    if (entry == null) {
                        continue;
                    }
                    if (entry.getPlaynode() == null) {
                        continue;
                    }
                    TFileListNode next = entry.getPlaynode().node;
                    String name = (new StringBuilder(String.valueOf(dev.devicename))).append(" ").append(index + 1).toString();
                    channelNo = index;
                    DeviceApi.registerRemote(String.valueOf(next.dwNodeId), name, next.iNodeType, next.usVendorId, dev.serial, dev.address, dev.port, dev.username, dev.pwd, channelNo, dev.streamAll, dev.getPlaynode().customParam, new Handler());
                }
            }
            if (callback != null) {
                callback.onSuccess(null);
            }
        } else {
            DeviceApi.registerRemote(String.valueOf(node.dwNodeId), dev.devicename, node.iNodeType, node.usVendorId, dev.serial, dev.address, dev.port, dev.username, dev.pwd, 0, dev.streamAll, dev.getPlaynode().customParam, new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // Only reply 12 counts as success; every other code ends in
                        // onFailure(null).
                        case 12:
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                            break;
                        default:
                            if (callback != null) {
                                callback.onFailure(null);
                            }
                            break;
                    }
                }
            });

        }
    }

    /**
     * Only the first byte is tested. It returns 1 when every bit of flag is set, 2 otherwise, and
     * 3 for null data. Example: byte 0x06 with flag 0x04 gives 1; with flag 0x05 it gives 2,
     * because 0x06 & 0x05 is 0x04.
     */
    public int checkFlagBits(byte[] data, int flag) {
        if (data != null) {
            return (data[0] & flag) == flag ? 1 : 2;
        } else {
            return 3;
        }
    }

    /**
     * The saved order comes first, keeping only ids that are still present. New ids are then added
     * in their current order, and the result is both saved and returned as devices. Example: saved
     * [B, X, A] and current [A, B, C] give [B, A, C]; X is dropped. Devices are looked up by their
     * index in current, so current[i] must be the id of sourceList[i].
     */
    private List mergeDeviceOrder(List saved, List current, List sourceList, String key) {
        List mergedIds = new ArrayList();
        List mergedDevices = new ArrayList();

        for (Object obj : saved) {
            String id = (String) obj;
            if (id == null) {
                continue;
            }
            if (current.contains(id)) {
                int newIndex = current.indexOf(id);
                mergedIds.add(id);
                mergedDevices.add(sourceList.get(newIndex));
            }
        }

        // The second pass runs only when some current id was not in the saved order.
        if (mergedIds.size() < current.size()) {
            Iterator it = current.iterator();
            while (it.hasNext()) {
                String item = (String) it.next();
                if (item == null) {
                    continue;
                }
                if (!mergedIds.contains(item)) {
                    int newIndex = current.indexOf(item);
                    mergedIds.add(item);
                    mergedDevices.add(sourceList.get(newIndex));
                }
            }
        }

        UserSettings settings = UserSettings.getInstance();
        settings.saveDeviceOrder(key, mergedIds);

        return mergedDevices;
    }

    /**
     * An out-of-range position leaves the list unchanged, but it is still written back.
     */
    private void removeSavedAt(int position) {
        UserSettings settings = UserSettings.getInstance();
        String key = getSavedKey();
        List orderList = settings.getDeviceOrder(key);
        if (orderList == null) {
            return;
        }
        int count = orderList.size();
        if (position >= 0 && position < count) {
            orderList.remove(position);
        }
        settings.saveDeviceOrder(key, orderList);
    }

    private void moveSavedItem(int fromIndex, int toIndex) {
        UserSettings settings = UserSettings.getInstance();
        String key = getSavedKey();
        List ids = settings.getDeviceOrder(key);
        if (ids == null) {
            return;
        }
        int size = ids.size();
        // The id is removed before being reinserted, so toIndex counts in the shortened list.
        // Example: moving 0 to 2 in [A, B, C] gives [B, C, A].
        if (fromIndex < size && toIndex < size) {
            Object movedItem = ids.get(fromIndex);
            ids.remove(fromIndex);
            ids.add(toIndex, movedItem);
        }
        settings.saveDeviceOrder(key, ids);
    }

    /**
     * True when the thumbnail is in place. A picture that does not encode (a null bitmap, a full
     * disk) leaves no file, so the cache check does not take it for a hit.
     */
    private boolean saveThumbnail(Bitmap bitmap, String tag, String dirPath) {
        OutputStream stream = null;
        boolean saved = false;
        File imageFile = new File(dirPath + tag + ".jpeg");
        // Runs before any disk access. A tag such as "../x" that would resolve outside dirPath is
        // refused.
        if (!isWithinDir(imageFile, dirPath)) {
            return false;
        }
        // An existing file counts as saved without being encoded again.
        if (imageFile.exists()) {
            return true;
        }
        try {
            // A createNewFile failure is only logged; the FileOutputStream below creates the file
            // itself if needed.
            imageFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            stream = new FileOutputStream(dirPath + tag + ".jpeg");
            // JPEG at quality 80. compress returns false when encoding fails, and a null bitmap
            // throws inside the try, so in both cases saved stays false.
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            stream.flush();
        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (!saved) {
            // Removes the empty or partial file, so the cache check in downloadThumbnailFile does
            // not find it later.
            imageFile.delete();
        }
        return saved;
    }

    private static boolean isWithinDir(File file, String dirPath) {
        try {
            // Appending "x" and taking the parent gives the canonical directory only when dirPath
            // ends with a separator. "/pics/" gives "/pics", while "/pics" would give "/".
            File base = new File(dirPath + "x").getCanonicalFile().getParentFile();
            if (base == null) {
                return false;
            }
            String basePath = base.getPath();
            // The trailing separator stops a sibling such as "/pics2/a.jpeg" from matching the
            // base "/pics".
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The copy's id is the parent id plus "z". Its parameters have DevChNo set to 10000 and
     * DevStreamNo set to 2, and it keeps the parent's connection mode. replaceChannelParams gives
     * null parameters when the parent's lack either key.
     */
    private Device makeZeroChannelCopy(Device device) {
        if (device == null) {
            return null;
        }
        Device zeroDevice = new Device();
        zeroDevice.setPlaynode(new PlayNode());
        zeroDevice.setDeviceId(device.getDeviceId() + "z");
        zeroDevice.getPlaynode().connecParams = replaceChannelParams(device.getPlaynode().connecParams, 10000, 2);
        zeroDevice.previewStream = 1;
        zeroDevice.channelType = 4;
        zeroDevice.getPlaynode().setName(device.getPlaynode().getName() + " zero");
        zeroDevice.getPlaynode().node.iConnMode = device.getPlaynode().node.iConnMode;
        return zeroDevice;
    }

    private void downloadWithinLimit(final String uid,
                                     final TVideoFile file,
                                     final Handler handler,
                                     final PlaybackFragment fragment,
                                     final int priority,
                                     final int i,
                                     boolean sync) {
        // positionMap holds the current limit for this priority. The download runs only for i
        // equal to 0 or above that limit; otherwise it is dropped without any message.
        int maxCount = PlaybackFragment.positionMap.get(priority).intValue();
        if (i == 0 || i > maxCount) {
            downloadThumbnailFile(uid, file, handler, fragment, priority, i, sync);
        }
    }

    private void downloadThumbnailFile(final String uid,
                                       final TVideoFile file,
                                       final Handler handler,
                                       final PlaybackFragment fragment,
                                       final int priority,
                                       final int i,
                                       boolean sync) {
        boolean isStop = false;
        if (fragment == null) {
            return;
        }
        // The same gate as in startThumbnailDownload is checked again here, because the flags may
        // change while the task waits in its pool.
        if (!PlaybackFragment.pausedMap.get(priority) || PlaybackFragment.cancelledMap.get(priority)) {
            if (!PlaybackFragment.loadStoppedMap.get(priority)) {
                handler.sendEmptyMessage(0);
                // A file from an earlier download is reported as 1 with the file name, and no
                // network call is made.
                File cached = new File(PlaybackConfig.picDir + file.FileName + ".jpeg");
                if (cached.exists()) {
                    Message msg = Message.obtain();
                    Bundle data = new Bundle();
                    data.putSerializable("result", file.FileName);
                    msg.setData(data);
                    msg.what = 1;
                    handler.sendMessage(msg);
                    return;
                }
                PlayerDownFileCore core = new PlayerDownFileCore(uid);
                int startResult;
                long startTime = System.currentTimeMillis();
                // a start result of 0 or -111 is retried until stopped or timed out
                if (sync) {
                    // Each start result of 0 or -111 stops the attempt and waits 200 ms before
                    // trying again. Sync attempts give up once more than 5000 ms have passed since
                    // startTime, which is about 25 tries.
                    while (true) {
                        startResult = core.StartDownFile(file.FileName, file.nFileSize, 0, new TDateTime(), new TDateTime());
                        if (startResult != 0 && startResult != -111) {
                            break;
                        }
                        core.StopDownFile();
                        SystemClock.sleep(200L);
                        isStop = (System.currentTimeMillis() - startTime > 5000L);
                        if ((isStop) || PlaybackFragment.loadStoppedMap.get(priority)) {
                            break;
                        }
                    }
                } else {
                    // The asynchronous path has no time limit. It ends only on the stop flag, or
                    // once a nonzero i falls within positionMap for this priority.
                    while (true) {
                        startResult = core.StartDownFile(file.FileName, file.nFileSize, 0, new TDateTime(), new TDateTime());
                        if (startResult != 0 && startResult != -111) {
                            break;
                        }
                        core.StopDownFile();
                        SystemClock.sleep(200L);
                        if (PlaybackFragment.loadStoppedMap.get(priority)) {
                            break;
                        }
                        if (i != 0) {
                            int maxCount = PlaybackFragment.positionMap.get(priority).intValue();
                            if (i <= maxCount) {
                                break;
                            }
                        }
                    }
                }

                // A start result still 0 or -111 here means the loop was left by timeout, stop
                // flag or position limit, and this is reported as -1.
                if ((startResult == 0 || startResult == -111)) {
                    core.StopDownFile();
                    Message msg = Message.obtain();
                    msg.what = -1;
                    handler.sendMessage(msg);
                    return;
                }
                // Only the frame from the last GetDownFileData call is kept and decoded below.
                TDownFrame frame = null;
                if (sync) {
                    // The read loop shares startTime with the start loop, so the single 5000 ms
                    // budget covers both stages.
                    while ((core.CurrentDownSize < core.AllFileSize) && !isStop && !PlaybackFragment.loadStoppedMap.get(priority)) {
                        frame = core.GetDownFileData();
                        if (core.CurrentDownSize == core.AllFileSize) {
                            break;
                        }
                        isStop = (System.currentTimeMillis() - startTime > 5000L);
                        SystemClock.sleep(100L);
                    }
                } else {
                    while ((core.CurrentDownSize < core.AllFileSize) && !PlaybackFragment.loadStoppedMap.get(priority)) {
                        if (i != 0) {
                            int maxCount = PlaybackFragment.positionMap.get(priority).intValue();
                            if (i <= maxCount) {
                                break;
                            }
                        }
                        frame = core.GetDownFileData();
                        if (core.CurrentDownSize == core.AllFileSize) {
                            break;
                        }
                        SystemClock.sleep(100L);
                    }
                }
                core.StopDownFile();

                // isStop is set by a timeout in either sync loop, so a timed-out download reports
                // -1 even if some frame was read.
                if (frame == null || isStop) {
                    Message msg = Message.obtain();
                    msg.what = -1;
                    handler.sendMessage(msg);
                    return;
                }
                if (frame.iLen > 0) {
                    byte[] bits = frame.iData;
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    // The first decode reads only the bounds. They feed calculateInSampleSize with
                    // 720 and 1280, and the second decode then builds the reduced bitmap.
                    option.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(bits, 0, bits.length, option);
                    option.inSampleSize = PlaybackFragment.calculateInSampleSize(option, 720, 1280);
                    option.inJustDecodeBounds = false;
                    Bitmap image = BitmapFactory.decodeByteArray(bits, 0, bits.length, option);
                    // The file is saved as FileName plus ".jpeg" under picDir, which is the path
                    // the cache check above looks for. A picture that is not saved is a failure.
                    boolean saved = saveThumbnail(image, file.FileName, PlaybackConfig.picDir);
                    Message msg = Message.obtain();
                    Bundle data = new Bundle();
                    data.putSerializable("result", file.FileName);
                    msg.setData(data);
                    msg.what = saved ? 1 : -1;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = -1;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    private static Context appContext() {
        return App.getInstance();
    }

    /**
     * Exact, case-sensitive comparison against each element of the array.
     */
    private boolean containsString(String[] array, String value) {
        List values = Arrays.asList(array);
        return values.contains(value);
    }

    /**
     * Only the value 1 counts as having a zero channel.
     */
    private boolean hasZeroChannel(Device device) {
        return ((device != null) && (device.getHasZeroChannel() == 1));
    }

    /**
     * Both keys must be present; otherwise the result is null. Example: "DevChNo=3,DevStreamNo=0"
     * with 10000 and 2 gives "DevChNo=10000,DevStreamNo=2".
     */
    private String replaceChannelParams(String connParams, int newChannel, int newStream) {
        if (TextUtils.isEmpty(connParams)) {
            return null;
        }
        String channelStr = "DevChNo=" + newChannel;
        String streamStr = "DevStreamNo=" + newStream;
        String[] parts = connParams.split(",");
        String channelPart = null;
        String streamPart = null;
        for (String part : parts) {
            if (part.contains("DevChNo")) {
                channelPart = part;
            } else if (part.contains("DevStreamNo")) {
                streamPart = part;
            }
        }
        if (channelPart != null && streamPart != null) {
            return connParams.replace(channelPart, channelStr).replace(streamPart, streamStr);
        }
        return null;
    }

    private List filterByPermission(List devices) {
        // An empty allow list returns the same list object, with nothing filtered.
        if (FilterConfig.allowedUids.length == 0) {
            return devices;
        }
        List devicesFiltered = new ArrayList();
        for (int i = 0; i < devices.size(); i++) {
            SearchedDevice device = (SearchedDevice) devices.get(i);
            // Devices with a null or empty uid, or the literal "C0000", are kept whatever the
            // allow list holds. Order is kept for every device that passes.
            if (device.uid == null || device.uid.equals("C0000") || device.uid.isEmpty()) {
                devicesFiltered.add(device);
                continue;
            }
            if (containsString(FilterConfig.allowedUids, device.uid)) {
                devicesFiltered.add(device);
            }
        }
        return devicesFiltered;
    }

    /**
     * onError receives -1 for empty input, -2 for a reserved id and -3 for a bad format, as chosen
     * in checkUid.
     */
    public interface UidCheckCallback {
        void onError(int code);

        void onValidUid(String uid);
    }
}
