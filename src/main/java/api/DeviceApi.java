package api;

import android.os.Handler;
import android.text.TextUtils;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerQueryFile;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TVideoFile;
import com.Player.web.websocket.ClientCore;
import com.taltalia.eye.publico.entity.Device;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import session.PlayerSession;

/**
 * The app's calls into the camera SDK (session check, file searches) and the account server
 * (device list changes). Server replies go to the Handler as what 10 / -10 (add), 11 / -11
 * (delete), 12 / -12 (modify).
 */
public class DeviceApi {

    /**
     * Logs in to the device (by serial for a P2P device, else by address and port): code = the
     * channel count with the ability bytes, or a failure code with no data. Null with no client.
     */
    public static PlayerSession buildSession(PlayerClient client, Device device) {
        if (client == null || device == null) {
            return null;
        }
        boolean byId = device.getPlaynode().node.iConnMode == 2;
        TDevNodeInfor info = new TDevNodeInfor();
        info.pDevId = byId ? text(device.serial) : "";
        info.pAddress = text(device.address);
        info.devport = device.port;
        info.pDevUser = text(device.username);
        info.pDevPwd = text(device.pwd);
        int code = client.CheckDevice(info.pDevId, info.pAddress, info.devport, info.pDevUser, info.pDevPwd);
        return new PlayerSession(code, code > 0 ? client.GetDevAbility(info.getConnParams()) : null);
    }

    /** Pictures of the channel (uid = its connection parameters) between start and end. */
    public static List searchFiles(String uid, Date start, Date end) {
        if (TextUtils.isEmpty(uid) || start == null || end == null) {
            return new ArrayList();
        }
        return new PlayerQueryFile(uid).QueryFile(PlayerQueryFile.NPC_D_MON_FILE_TYPE_PICTRUE,
                PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALL, start.getTime(), end.getTime());
    }

    /**
     * Recordings of the channel overlapping begin..end of the file type; empty when the
     * parameters are null. The stream and the keep-modes flag don't change what is found.
     */
    public static List<TVideoFile> searchRecords(String connParam, Date begin, Date end, int fileType, int stream,
                                                 boolean keepModes) {
        if (TextUtils.isEmpty(connParam) || begin == null || end == null) {
            return new ArrayList<>();
        }
        return new PlayerQueryFile(connParam).QueryFile(PlayerQueryFile.NPC_D_MON_FILE_TYPE_RECORD, fileType,
                begin.getTime(), end.getTime());
    }

    /**
     * Adds a device to the account's list. devType is its connection mode (2 by serial, 0 by
     * address); channel number, node type and parent are those of a new device node.
     */
    public static void addRemote(String name, int chNo, int nodeType, int devType, int vendorId, String serial,
                                 String address, int port, String user, String pwd, int channels, int parentId,
                                 int streamAll, String customParam, Handler handler) {
        boolean ok = !TextUtils.isEmpty(name) && channels > 0;
        if (ok) {
            ClientCore.getInstance().addDevice(name, vendorId, devType, serial, address, port, user, pwd, channels,
                    streamAll, customParam);
        }
        handler.sendEmptyMessage(ok ? 10 : -10);
    }

    public static void deleteRemote(String nodeId, int nodeKind, int idType, Handler handler) {
        handler.sendEmptyMessage(ClientCore.getInstance().deleteDevice(toInt(nodeId)) ? 11 : -11);
    }

    /** Changes a device (or names a channel) of the account's list. */
    public static void registerRemote(String nodeId, String name, int nodeType, int vendorId, String serial,
                                      String address, int port, String user, String pwd, int chNo, int streamAll,
                                      String customParam, Handler handler) {
        boolean ok = ClientCore.getInstance().modifyDevice(toInt(nodeId), name, serial, address, port, user, pwd,
                streamAll, customParam);
        handler.sendEmptyMessage(ok ? 12 : -12);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
