package repository;

import android.os.Handler;
import android.os.Looper;

import com.Player.Source.TFileListNode;
import com.Player.web.websocket.ClientCore;
import com.taltalia.eye.App;
import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.entity.PlayNode;

import java.util.ArrayList;
import java.util.List;

import app.preview.state.HandlerMessages;
import callback.OperationCallback;
import executor.TaskExecutors;
import handler.CallbackHandler;
import playback.device.PlaybackDeviceManager;

/**
 * The account's devices (from the account server, or the local list while nobody is logged in),
 * each with its channels as children, in the saved order. deviceList is the one list the pages
 * read; deviceListCopy is the device page's copy of it.
 */
public class DeviceRepository {
    public static final List deviceList = new ArrayList();
    public static final List deviceListCopy = new ArrayList();
    /** The list is the local one (no account server). */
    public static boolean isOffline = true;
    public static boolean devStatesLoaded;

    private static final DeviceRepository instance = new DeviceRepository();

    public static DeviceRepository getInstance() {
        return instance;
    }

    /**
     * Reads the list again (the online states come with it, so forceUpdate reads the same). The callback gets onStart, then onSuccess with a copy of deviceList, on the
     * main thread.
     */
    public void loadDevices(boolean forceUpdate, OperationCallback callback) {
        final Handler handler = new CallbackHandler(callback);
        HandlerMessages.sendMessage(handler, 0);
        TaskExecutors.getInstance().workExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final boolean local = ClientCore.getInstance().isLocalList();
                List devices = toDevices(ClientCore.getInstance().getNodeList());
                List ordered = PlaybackDeviceManager.getInstance().saveDeviceOrder(devices);
                final List list = ordered == null ? new ArrayList() : ordered;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        isOffline = local;
                        devStatesLoaded = true;
                        deviceList.clear();
                        deviceList.addAll(list);
                        deviceListCopy.clear();
                        deviceListCopy.addAll(list);
                        App.deviceMap.clear();
                        for (Object o : list) {
                            App.deviceMap.put(((Device) o).getDeviceId(), (Device) o);
                        }
                        HandlerMessages.sendMessage(handler, 8, new ArrayList(list));
                    }
                });
            }
        });
    }

    /**
     * Device nodes become devices; the channel nodes after each become its children.
     */
    private static List toDevices(List<TFileListNode> nodes) {
        List devices = new ArrayList();
        Device parent = null;
        for (TFileListNode node : nodes) {
            Device device = new Device();
            PlayNode playNode = new PlayNode();
            playNode.node = node;
            playNode.connecParams = node.connParams;
            playNode.umid = node.sDevId;
            playNode.customParam = node.customParam;
            device.setPlaynode(playNode);
            device.setDeviceId(String.valueOf(node.dwNodeId));
            PlaybackDeviceManager.getInstance().fillStreamInfo(device);
            if (node.iNodeType == TFileListNode.NODE_TYPE_CHANNEL && parent != null) {
                device.parentDevId = parent.getDeviceId();
                device.channelType = 3;
                device.channels = 1;
                playNode.dev_ch_no = node.iChNo;
                parent.getChild().add(device);
            } else {
                device.devicename = node.sNodeName;
                device.channels = node.iChNo;
                device.setChild(new ArrayList<Device>());
                devices.add(device);
                parent = device;
            }
        }
        return devices;
    }
}
