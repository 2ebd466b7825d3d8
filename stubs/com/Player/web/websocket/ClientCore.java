package com.Player.web.websocket;

import android.os.Handler;
import android.os.Message;

import com.Player.Core.DevicesFile;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;
import com.Player.web.response.DevState;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the vendor's cloud SDK and its account server, not the vendor's code. It keeps,
 * for the run of the process only: the accounts registered (user, password, e-mail), who is
 * logged in, and each account's device list (the "local list" while nobody is logged in). Online
 * states come from the devices file (com.Player.Core.DevicesFile). Replies with a Handler arrive
 * as a Message whose obj is a ResponseCommon (h.e 200 = ok). No network is used.
 */
public class ClientCore {
    private static ClientCore instance;

    private static class Account {
        String password;
        String email;
        final List<Dev> devices = new ArrayList<>();
    }

    /** A device of a list; its channel nodes are numbered id * 1000 + channel. */
    private static class Dev {
        int id;
        String name;
        int vendor;
        int connMode;
        String devId;
        String address;
        int port;
        String user;
        String pwd;
        int channels;
        int streamAll;
        String customParam;
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Account local = new Account();
    private String loggedIn;
    private int nextId = 1;

    public static synchronized ClientCore getInstance() {
        if (instance == null) {
            instance = new ClientCore();
        }
        return instance;
    }

    /** 200, or 409 when the user exists. */
    public synchronized void registerUser(String user, String password, String email, Handler handler) {
        if (accounts.containsKey(user)) {
            reply(handler, new ResponseCommon(409, "The user name is already registered"));
            return;
        }
        Account account = new Account();
        account.password = password;
        account.email = email;
        accounts.put(user, account);
        reply(handler, new ResponseCommon(200, ""));
    }

    /** 200 (the user is now logged in), 404 unknown user, 401 wrong password. */
    public synchronized void loginServer(String user, String password, Handler handler) {
        Account account = accounts.get(user);
        if (account == null) {
            reply(handler, new ResponseCommon(404, "The user is not registered"));
        } else if (!account.password.equals(password)) {
            reply(handler, new ResponseCommon(401, "Wrong password"));
        } else {
            loggedIn = user;
            reply(handler, new ResponseCommon(200, ""));
        }
    }

    /** 200 with the account's e-mail in h.d (the reset mail "is sent" there), or 404. */
    public synchronized void resetPassword(String user, Handler handler) {
        Account account = accounts.get(user);
        if (account == null) {
            reply(handler, new ResponseCommon(404, "The user is not registered"));
        } else {
            reply(handler, new ResponseCommon(200, account.email));
        }
    }

    /** True while nobody is logged in: the device list is then the local one. */
    public synchronized boolean isLocalList() {
        return loggedIn == null;
    }

    /** Adds a device to the current list; returns its node id. */
    public synchronized int addDevice(String name, int vendor, int connMode, String devId, String address, int port,
                                      String user, String pwd, int channels, int streamAll, String customParam) {
        Dev dev = new Dev();
        dev.id = nextId++;
        dev.vendor = vendor;
        dev.connMode = connMode;
        dev.channels = channels;
        set(dev, name, devId, address, port, user, pwd, streamAll, customParam);
        list().add(dev);
        return dev.id;
    }

    /**
     * Changes a device of the current list (a channel node id only names its device). False when
     * the node is not in the list.
     */
    public synchronized boolean modifyDevice(int nodeId, String name, String devId, String address, int port,
                                             String user, String pwd, int streamAll, String customParam) {
        Dev dev = find(nodeId);
        if (dev == null) {
            return false;
        }
        if (dev.id == nodeId) {
            set(dev, name, devId, address, port, user, pwd, streamAll, customParam);
        }
        return true;
    }

    public synchronized boolean deleteDevice(int nodeId) {
        Dev dev = find(nodeId);
        return dev != null && dev.id == nodeId && list().remove(dev);
    }

    /** Changes a device's channel count: 200, or 404 for a node not in the list. */
    public synchronized void modifyDevNum(String nodeId, String deviceId, int channels, Handler handler) {
        Dev dev;
        try {
            dev = find(Integer.parseInt(nodeId));
        } catch (NumberFormatException e) {
            dev = null;
        }
        if (dev == null || channels <= 0) {
            reply(handler, new ResponseCommon(404, "No such device"));
            return;
        }
        dev.channels = channels;
        reply(handler, new ResponseCommon(200, ""));
    }

    /**
     * The current list: each device node (NODE_TYPE_DVR with several channels, else
     * NODE_TYPE_CAMERA) followed by its channel nodes; states from the devices file.
     */
    public synchronized List<TFileListNode> getNodeList() {
        List<TFileListNode> nodes = new ArrayList<>();
        for (Dev dev : list()) {
            TDevNodeInfor info = info(dev, 0);
            int state = online(info) ? 1 : 0;
            TFileListNode node = node(dev, dev.id, 0, info, state);
            node.iNodeType = dev.channels > 1 ? TFileListNode.NODE_TYPE_DVR : TFileListNode.NODE_TYPE_CAMERA;
            node.sNodeName = dev.name;
            node.iChNo = dev.channels;
            nodes.add(node);
            for (int i = 0; i < dev.channels; i++) {
                TFileListNode channel = node(dev, dev.id * 1000 + i + 1, dev.id, info(dev, i), state);
                channel.iNodeType = TFileListNode.NODE_TYPE_CHANNEL;
                channel.sNodeName = dev.name + " " + (i + 1);
                channel.iChNo = i;
                nodes.add(channel);
            }
        }
        return nodes;
    }

    /** Online states (1 / 0) of devices by id; unknown ids are offline. */
    public void getDevState(List<String> umids, Handler handler) {
        ResponseDevState response = new ResponseDevState(200, "");
        for (String umid : umids) {
            TDevNodeInfor info = new TDevNodeInfor();
            info.pDevId = umid == null ? "" : umid;
            DevState state = new DevState();
            state.dev_id = umid;
            state.state = online(info) ? 1 : 0;
            response.b.devs.add(state);
        }
        reply(handler, response);
    }

    private List<Dev> list() {
        return loggedIn == null ? local.devices : accounts.get(loggedIn).devices;
    }

    private Dev find(int nodeId) {
        for (Dev dev : list()) {
            if (dev.id == nodeId || dev.id == nodeId / 1000) {
                return dev;
            }
        }
        return null;
    }

    private static void set(Dev dev, String name, String devId, String address, int port, String user, String pwd,
                            int streamAll, String customParam) {
        dev.name = name;
        dev.devId = devId == null ? "" : devId;
        dev.address = address == null ? "" : address;
        dev.port = port;
        dev.user = user == null ? "" : user;
        dev.pwd = pwd == null ? "" : pwd;
        dev.streamAll = streamAll;
        dev.customParam = customParam;
    }

    /** By id for a P2P device, by address and port for a direct one. */
    private static TDevNodeInfor info(Dev dev, int channel) {
        TDevNodeInfor info = new TDevNodeInfor();
        info.pDevId = dev.connMode == 2 ? dev.devId : "";
        info.pAddress = dev.address;
        info.devport = dev.port;
        info.pDevUser = dev.user;
        info.pDevPwd = dev.pwd;
        info.iChNo = channel;
        info.streamtype = dev.streamAll;
        info.dwVendorId = dev.vendor;
        return info;
    }

    private static TFileListNode node(Dev dev, int id, int parent, TDevNodeInfor info, int state) {
        TFileListNode node = new TFileListNode();
        node.dwNodeId = id;
        node.dwParentNodeId = parent;
        node.usVendorId = dev.vendor;
        node.iConnMode = dev.connMode;
        node.ucDevState = state;
        node.sDevId = dev.devId;
        node.connParams = info.getConnParams();
        node.customParam = dev.customParam;
        return node;
    }

    private static boolean online(TDevNodeInfor info) {
        DevicesFile.Dev dev = DevicesFile.find(info);
        return dev != null && dev.online;
    }

    private static void reply(Handler handler, Object response) {
        if (handler != null) {
            Message msg = Message.obtain(handler);
            msg.obj = response;
            msg.sendToTarget();
        }
    }
}
